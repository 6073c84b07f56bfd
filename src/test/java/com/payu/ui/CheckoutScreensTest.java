package com.payu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.landelia.app.AppHost;
import com.payu.base.models.CardOption;
import com.payu.base.models.EMIOption;
import com.payu.base.models.PayUBeneficiaryAccountType;
import com.payu.base.models.PayUBeneficiaryDetail;
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.PayUSIParams;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.base.models.UPIOption;
import com.payu.base.models.WalletOption;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.StandInApiLayer;
import examples.CheckoutHostActivity;

/** The checkout's card screens, opened by the example's host over the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutScreensTest {
    private final List<String> answers = new ArrayList<>();
    private StandInApiLayer backend;
    private CheckoutHostActivity host;

    private void start() {
        PayUPaymentParams params = new PayUPaymentParams();
        params.setAmount("499");
        params.setPhone("9876543210");
        params.setFirstName("Asha");
        backend = new StandInApiLayer(params, answers::add);
        CheckoutHostActivity.backend = backend;
        host = Robolectric.buildActivity(CheckoutHostActivity.class).setup().get();
        // the wallet's pay button ignores taps within a second of the device's start
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int listId, int position) {
        RecyclerView list = host.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void click(int id) {
        host.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        EditText field = host.findViewById(id);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    private static View inSheet(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void tapInSheet(int listId, int position) {
        ((RecyclerView) inSheet(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void optionsListQuickAndOtherOptionsAndViewAllOpensSavedCards() {
        start();
        List<String> shown = AppHost.texts(host);
        assertTrue(shown.toString(), shown.containsAll(List.of("4111XXXXXXXX1111", "3782XXXXXXX0005", "View all", "Cards", "Sodexo", "Card EMI", "Cardless EMI")));
        click(R.id.tvViewAll);
        shown = AppHost.texts(host);
        assertTrue(shown.toString(), shown.containsAll(List.of("Saved cards", "5123XXXXXXXX2346", "ICICI Bank", "View more cards")));
    }

    @Test
    public void savedCardDeletedOnlyAfterYesOnTheConfirmationSheet() {
        start();
        tap(R.id.rv_other_options, 0);
        click(R.id.rlManageSavedOptions);
        RecyclerView cards = host.findViewById(R.id.rcvSavedCards);
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDeleteCard).performClick();
        idle();
        assertTrue(AppHost.texts(host).toString(), AppHost.texts(host).containsAll(List.of("Delete this card?", "5123 XXXX XXXX 2346", "Debit card")));
        inSheet(R.id.btnNo).performClick();
        idle();
        assertTrue(AppHost.texts(host).contains("5123XXXXXXXX2346"));

        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDeleteCard).performClick();
        idle();
        inSheet(R.id.tvYes).performClick();
        idle();
        assertEquals("Saved card deleted", AppHost.latestToast());
        List<String> shown = AppHost.texts(host);
        assertFalse(shown.toString(), shown.contains("5123XXXXXXXX2346"));
        assertTrue(shown.containsAll(List.of("4111XXXXXXXX1111", "3782XXXXXXX0005")));
    }

    @Test
    public void addCardFormatsAndValidatesAndPayReachesTheBackend() {
        start();
        tap(R.id.rv_other_options, 0);
        click(R.id.rlHeaderAddNewCard);
        type(R.id.et_add_card, "4111111111111112");
        type(R.id.etExpiry, "01/20");
        type(R.id.etCvv, "12");
        click(R.id.btnPay);
        List<String> shown = AppHost.texts(host);
        assertTrue(shown.toString(), shown.containsAll(List.of("4111 1111 1111 1112", "Enter a valid card number", "Enter a valid expiry date", "Enter a valid CVV")));
        assertTrue(backend.payments.isEmpty());

        type(R.id.et_add_card, "378282246310005");
        type(R.id.etExpiry, "12/30");
        type(R.id.etCvv, "1234");
        shown = AppHost.texts(host);
        assertTrue(shown.toString(), shown.containsAll(List.of("3782 822463 10005", "12/30", "1234", "Pay now \u20b9499.00")));
        assertFalse(shown.contains("Enter a valid CVV"));
        click(R.id.btnPay);
        CardOption paid = (CardOption) backend.payments.get(0).getPaymentOption();
        assertEquals("378282246310005", paid.getCardNumber());
        assertEquals("2030", paid.getExpiryYear());
        assertTrue(answers.get(0), answers.get(0).contains("\"status\":\"failure\""));
    }

    @Test
    public void sodexoShowsItsOwnCardsAndAFormWithoutSaving() {
        start();
        tap(R.id.rv_other_options, 1);
        List<String> shown = AppHost.texts(host);
        assertTrue(shown.toString(), shown.containsAll(List.of("Add new Sodexo card", "6375XXXXXXXX0012")));
        assertFalse(shown.contains("4111XXXXXXXX1111"));
        click(R.id.rlHeaderAddNewCard);
        assertEquals(View.GONE, host.findViewById(R.id.switchSaveCard).getVisibility());
    }

    @Test
    public void cardEmiPaysWithTheTenurePickedOnTheSheet() {
        start();
        tap(R.id.rv_other_options, 2);
        type(R.id.et_add_card, "4111111111111111");
        type(R.id.etExpiry, "12/30");
        type(R.id.etCvv, "123");
        click(R.id.rlEmiInstallment);
        tapInSheet(R.id.rvEmiTenures, 1);
        assertTrue(AppHost.texts(host).toString(), AppHost.texts(host).contains("6 months"));
        click(R.id.btnPay);
        EMIOption plan = (EMIOption) backend.payments.get(0).getPaymentOption();
        assertEquals(6, plan.getMonths());
        assertEquals("4111111111111111", plan.getCardNumber());
    }

    @Test
    public void cardlessEmiPaysOnlyForAnEligibleMobileNumber() {
        start();
        tap(R.id.rv_other_options, 3);
        assertEquals(View.VISIBLE, host.findViewById(R.id.rlMobileNumber).getVisibility());
        type(R.id.et_bajaj_card_no, "2030400200000000");
        type(R.id.etMobileNumber, "9123456789");
        assertTrue(AppHost.texts(host).contains("This number is not eligible for EMI"));
        click(R.id.btnPay);
        assertTrue(backend.payments.isEmpty());

        type(R.id.etMobileNumber, "9876543210");
        assertFalse(AppHost.texts(host).contains("This number is not eligible for EMI"));
        click(R.id.btnPay);
        assertEquals("9876543210", ((EMIOption) backend.payments.get(0).getPaymentOption()).getPhoneNumber());
    }

    private RecyclerView list(int id) {
        return host.findViewById(id);
    }

    private String text(int id) {
        return ((android.widget.TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void netBankingListsAndSearchesBanksAndAPickReachesTheBackend() {
        start();
        tap(R.id.rv_other_options, 4);
        assertEquals(5, list(R.id.rvAllBanks).getAdapter().getItemCount());
        assertEquals(3, list(R.id.rv_quick_options).getAdapter().getItemCount());
        androidx.appcompat.widget.SearchView search = host.findViewById(R.id.searchView);
        search.setQuery("icici", false);
        idle();
        assertEquals(1, list(R.id.rvAllBanks).getAdapter().getItemCount());
        search.setQuery("no such bank", false);
        idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.llSearchError).getVisibility());
        assertEquals("No results found for no such bank", text(R.id.tvSearchErrorText));
        search.setQuery("", false);
        idle();
        assertEquals(View.GONE, host.findViewById(R.id.llSearchError).getVisibility());

        tap(R.id.rvAllBanks, 4);
        assertTrue("a bank that is down is not paid with", backend.payments.isEmpty());
        tap(R.id.rvAllBanks, 1);
        PaymentOption bank = backend.payments.get(0).getPaymentOption();
        assertEquals("ICICI Bank", bank.getBankName());
        assertEquals(PaymentType.NB, bank.getPaymentType());
        assertTrue(answers.get(0), answers.get(0).contains("\"status\":\"failure\""));
    }

    @Test
    public void upiHeaderOpensTheWalletScreenForAVpaThatIsVerifiedBeforePaying() {
        start();
        tap(R.id.rv_other_options, 4);
        assertEquals("Pay by UPI ID", text(R.id.tvAccessSavedOption));
        click(R.id.rlHeaderAddNewCard);
        assertEquals("UPI ID", text(R.id.tvPhoneNumberLabel));
        type(R.id.etPhone, "someone@upi");
        click(R.id.tvVerifyNumber);
        assertEquals("No account has someone@upi", text(R.id.tvVerifiedText));
        assertFalse(host.findViewById(R.id.btnPay).isEnabled());

        type(R.id.etPhone, "payer@upi");
        click(R.id.tvVerifyNumber);
        assertEquals("A. Payer", text(R.id.tvVerifiedText));
        click(R.id.btnPay);
        assertEquals("payer@upi", ((UPIOption) backend.payments.get(0).getPaymentOption()).getVpa());
    }

    @Test
    public void walletChecksTheNumberAsTypedAndPaysOnceVerified() {
        start();
        tap(R.id.rv_other_options, 5);
        assertEquals("Olamoney", text(R.id.tvWalletName));
        type(R.id.etPhone, "12345");
        assertFalse(host.findViewById(R.id.tvVerifyNumber).isEnabled());
        type(R.id.etPhone, "9876543210");
        click(R.id.tvVerifyNumber);
        assertEquals("Asha", text(R.id.tvVerifiedText));
        click(R.id.btnPay);
        assertEquals("9876543210", ((WalletOption) backend.payments.get(0).getPaymentOption()).getPhoneNumber());
        assertTrue(answers.get(0), answers.get(0).contains("\"payment_type\":\"WALLET\""));
    }

    @Test
    public void hintPickerFillsTheWalletNumberAndVerifiesIt() {
        start();
        tap(R.id.rv_other_options, 5);
        android.content.Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(com.google.android.gms.auth.api.credentials.HintPickerActivity.class.getName(), picker.getComponent().getClassName());
        android.app.Activity pickerScreen = Robolectric.buildActivity(com.google.android.gms.auth.api.credentials.HintPickerActivity.class, picker).create().get();
        shadowOf(host).receiveResult(picker, shadowOf(pickerScreen).getResultCode(), shadowOf(pickerScreen).getResultIntent());
        idle();
        assertEquals("9876543210", text(R.id.etPhone));
        assertEquals("Asha", text(R.id.tvVerifiedText));
        assertTrue(host.findViewById(R.id.btnPay).isEnabled());
    }

    @Test
    public void bankAccountFormLooksUpTheIfscAndPaysWithTheAccountPicked() {
        start();
        backend.getPayUPaymentParams().setPayUSIParams(new PayUSIParams());
        tap(R.id.rv_other_options, 4);
        tap(R.id.rvAllBanks, 0);
        type(R.id.et_account_number, "50100012345678");
        type(R.id.et_account_holder_name, "Asha Rao");
        type(R.id.etIfsc, "HDFC0000009");
        assertEquals("Enter a valid IFSC code", text(R.id.tvIfscError));
        type(R.id.etIfsc, "HDFC0000001");
        assertEquals("HDFC Bank, Fort, Mumbai", text(R.id.tvIfscError));
        click(R.id.et_account_type);
        ((android.widget.RadioButton) inSheet(R.id.rb_current)).performClick();
        idle();
        assertFalse(host.findViewById(R.id.btnPay).isEnabled());
        click(R.id.et_verification_mode);
        inSheet(R.id.rb_net_banking).performClick();
        idle();
        assertEquals("Net banking", text(R.id.et_verification_mode));
        click(R.id.btnPay);
        assertEquals("HDFC Bank", backend.payments.get(0).getPaymentOption().getBankName());
        PayUBeneficiaryDetail account = backend.getPayUPaymentParams().getPayUSIParams().getBeneficiaryDetail();
        assertEquals("50100012345678", account.getBeneficiaryAccountNumber());
        assertEquals("HDFC0000001", account.getBeneficiaryIfsc());
        assertEquals(PayUBeneficiaryAccountType.CURRENT, account.getBeneficiaryAccountType());
        assertEquals("NET_BANKING", account.getVerificationMode());
    }
}
