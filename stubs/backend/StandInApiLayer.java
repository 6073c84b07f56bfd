/*
 * Stand-in for the payment backend behind the checkout screens (a billing service that cannot be
 * had here). It serves the payer's saved cards and the merchant's payment modes from its own
 * lists, draws each option's logo as a plain coloured tile, deletes saved cards, answers EMI
 * eligibility, IFSC lookups and wallet number or VPA checks from its data, records every payment
 * and answers it unpaid.
 */
package backend;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.payu.base.listeners.OnDeleteSavedOptionListener;
import com.payu.base.listeners.OnEmiEligibilityListener;
import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.listeners.OnIFSCDetailsListener;
import com.payu.base.listeners.OnVerifyNumberListener;
import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.BaseConfig;
import com.payu.base.models.CardBinInfo;
import com.payu.base.models.CardOption;
import com.payu.base.models.CardScheme;
import com.payu.base.models.CardType;
import com.payu.base.models.EMIOption;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.ImageParam;
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.PaymentCharges;
import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentModel;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentState;
import com.payu.base.models.PaymentType;
import com.payu.base.models.UPIOption;
import com.payu.base.models.WalletOption;
import com.payu.ui.view.fragments.UiConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request is answered at once, with its listener called before the method returns. The same
 * lists are handed out and changed in place, so a card that deleteSavedOption removes also
 * disappears from a list getSavedOptions returned earlier. Each call to getPaymentModes rewrites
 * every EMI plan's monthly amount from the amount in the payment params.
 */
public class StandInApiLayer extends BaseApiLayer {

    /** The merchant's app, told the result of each payment. */
    public interface ResultListener {
        void onPaymentFailure(String response);
    }

    private final PayUPaymentParams params;
    private final ResultListener resultListener;
    private final BaseConfig config = new BaseConfig();
    private final ArrayList<PaymentMode> savedOptions = new ArrayList<>();
    private final ArrayList<PaymentMode> paymentModes = new ArrayList<>();
    private final Map<String, String> branches = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    public final List<PaymentModel> payments = new ArrayList<>();

    public StandInApiLayer(PayUPaymentParams params, ResultListener resultListener) {
        this.params = params;
        this.resultListener = resultListener;
        savedOptions.add(savedCard("4111XXXXXXXX1111", "HDFC Bank", CardScheme.VISA, CardType.CC, PaymentType.CARD));
        savedOptions.add(savedCard("5123XXXXXXXX2346", "ICICI Bank", CardScheme.MAST, CardType.DC, PaymentType.CARD));
        savedOptions.add(savedCard("3782XXXXXXX0005", "American Express", CardScheme.AMEX, CardType.CC, PaymentType.CARD));
        savedOptions.add(savedCard("6375XXXXXXXX0012", "Sodexo", CardScheme.SODEXO, CardType.DC, PaymentType.SODEXO));
        paymentModes.add(mode("Cards", PaymentType.CARD, new ArrayList<>()));
        paymentModes.add(mode("Sodexo", PaymentType.SODEXO, new ArrayList<>()));
        paymentModes.add(mode("Card EMI", PaymentType.EMI, plans(PaymentState.FULL_CARD_DETAILS)));
        paymentModes.add(mode("Cardless EMI", PaymentType.EMI, plans(PaymentState.MOBILE_NUMBER)));
        ArrayList<PaymentOption> banks = new ArrayList<>();
        banks.add(bank("HDFC", "HDFC Bank", true, false));
        banks.add(bank("ICIC", "ICICI Bank", true, false));
        banks.add(bank("SBIN", "State Bank of India", true, false));
        banks.add(bank("UTIB", "Axis Bank", false, false));
        banks.add(bank("KKBK", "Kotak Mahindra Bank", false, true));
        UPIOption upi = new UPIOption();
        upi.setPaymentType(PaymentType.UPI);
        upi.setBankName("UPI");
        banks.add(upi);
        paymentModes.add(mode("Net Banking", PaymentType.NB, banks));
        ArrayList<PaymentOption> wallets = new ArrayList<>();
        WalletOption wallet = new WalletOption();
        wallet.setPaymentType(PaymentType.WALLET);
        wallet.setBankName("Olamoney");
        wallets.add(wallet);
        paymentModes.add(mode("Olamoney", PaymentType.WALLET, wallets));
        accounts.put("payer@upi", "A. Payer");
        // The payer's own phone number maps to their first name, so verifyNumber accepts that
        // number as well as the one VPA above.
        accounts.put(params.getPhone(), params.getFirstName());
        branches.put("HDFC0000001", "HDFC Bank, Fort, Mumbai");
        branches.put("ICIC0000002", "ICICI Bank, Bandra Kurla Complex, Mumbai");
    }

    private static PaymentMode mode(String name, PaymentType type, ArrayList<PaymentOption> options) {
        PaymentMode mode = new PaymentMode();
        mode.setName(name);
        mode.setType(type);
        mode.setOptionDetail(options);
        return mode;
    }

    private static PaymentOption bank(String code, String name, boolean popular, boolean down) {
        PaymentOption bank = new PaymentOption();
        bank.setPaymentType(PaymentType.NB);
        bank.setBankName(name);
        bank.setDisabled(down);
        bank.getOptionData().put(UiConstants.BANK_CODE, code);
        bank.getOptionData().put("popular", popular);
        return bank;
    }

    private static PaymentMode savedCard(String number, String bank, CardScheme scheme, CardType type, PaymentType paymentType) {
        CardOption card = new CardOption();
        card.setCardNumber(number);
        card.setBankName(bank);
        card.setPaymentType(paymentType);
        CardBinInfo info = new CardBinInfo();
        info.setCardScheme(scheme);
        info.setCardType(type);
        card.setCardBinInfo(info);
        ArrayList<PaymentOption> options = new ArrayList<>();
        options.add(card);
        return mode(number, PaymentType.STORED_CARD, options);
    }

    private static ArrayList<PaymentOption> plans(PaymentState state) {
        ArrayList<PaymentOption> plans = new ArrayList<>();
        for (int months : new int[] {3, 6, 12}) {
            EMIOption plan = new EMIOption();
            plan.setPaymentType(PaymentType.EMI);
            plan.setMonths(months);
            plan.setInterestRate(months == 3 ? 0 : 13);
            plan.getOptionData().put("paymentState", state);
            plans.add(plan);
        }
        return plans;
    }

    @Override
    public PayUPaymentParams getPayUPaymentParams() {
        return params;
    }

    @Override
    public BaseConfig getConfig() {
        return config;
    }

    @Override
    public ArrayList<PaymentMode> getSavedOptions() {
        return savedOptions;
    }

    @Override
    public ArrayList<PaymentMode> getPaymentModes() {
        for (PaymentMode mode : paymentModes) {
            for (PaymentOption option : mode.getOptionDetail()) {
                if (option instanceof EMIOption) {
                    EMIOption plan = (EMIOption) option;
                    double amount = Double.parseDouble(params.getAmount());
                    // The monthly amount uses flat interest over the term and is rounded to two
                    // decimals. For an amount of "1200", the 3-month plan at rate 0 gives 1200 / 3
                    // = 400.0. An amount that is not a number makes parseDouble throw.
                    plan.setEmiAmount(Math.round(amount * (1 + plan.getInterestRate() / 100 * plan.getMonths() / 12) / plan.getMonths() * 100) / 100.0);
                }
            }
        }
        return paymentModes;
    }

    /** A tile in the colour of the option's card scheme (grey when it has none). */
    @Override
    public void getImageForPaymentOption(ImageParam imageParam, OnFetchImageListener listener) {
        PaymentOption option = imageParam.getPaymentOption();
        CardScheme scheme = option != null && option.getCardBinInfo() != null ? option.getCardBinInfo().getCardScheme() : null;
        int[] colours = {Color.BLUE, Color.RED, Color.CYAN, Color.rgb(0, 128, 0), Color.MAGENTA, Color.YELLOW};
        Bitmap tile = Bitmap.createBitmap(40, 28, Bitmap.Config.ARGB_8888);
        tile.eraseColor(scheme == null ? Color.GRAY : colours[scheme.ordinal() % colours.length]);
        listener.onImageGenerated(tile);
    }

    @Override
    public void deleteSavedOption(PaymentOption paymentOption, OnDeleteSavedOptionListener listener) {
        boolean removed = savedOptions.removeIf(mode -> mode.getOptionDetail().contains(paymentOption));
        listener.onDeleteSavedOptionResponse(removed ? null : new ErrorResponse("No such saved card"));
    }

    /** The payer is eligible with the phone number the merchant gave for them. */
    @Override
    public void verifyEligibilityAPI(EMIOption emiOption, OnEmiEligibilityListener listener) {
        boolean eligible = emiOption.getPhoneNumber() != null && emiOption.getPhoneNumber().equals(params.getPhone());
        listener.onEligibilityDetails(eligible ? null : new ErrorResponse("This number is not eligible for EMI"));
    }

    @Override
    public void fetchIFSCDetails(String ifscCode, OnIFSCDetailsListener listener) {
        String branch = branches.get(ifscCode);
        listener.onIFSCDetails(branch, branch == null ? new ErrorResponse("Unknown IFSC code") : null);
    }

    /** A wallet is known by the payer's phone number, UPI by the stand-in's one VPA. */
    @Override
    public void verifyNumber(PaymentOption paymentOption, String number, OnVerifyNumberListener listener) {
        String holder = accounts.get(number);
        listener.onNumberVerified(holder, holder == null ? new ErrorResponse("No account has " + number) : null);
    }

    /** Records the payment; no money moves here, so it is answered as failed. */
    @Override
    public void makePayment(PaymentModel paymentModel, PaymentCharges charges) {
        payments.add(paymentModel);
        resultListener.onPaymentFailure("{\"status\":\"failure\",\"amount\":\"" + charges.getAmount()
                + "\",\"payment_type\":\"" + paymentModel.getPaymentOption().getPaymentType()
                + "\",\"message\":\"The payment was not made\"}");
    }
}
