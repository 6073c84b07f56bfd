/*
 * Drives the checkout screens end to end inside CheckoutHostActivity, backed by a StandInApiLayer.
 * start builds fixed payment params, lets a test change the backend before the activity exists,
 * and publishes the backend through the static CheckoutHostActivity.backend. Every tap goes
 * through press, which asserts the view is shown and enabled before clicking and then drains the
 * main looper, so each step also checks that a payer could make it. Tests read submitted payments
 * from backend.payments and the replies returned to the app from answers, both in the order they
 * happened.
 */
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
import org.robolectric.shadows.ShadowToast;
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
    /**
     * Filled by the backend through answers::add with each reply it returns to the app, in order.
     */
    private final List<String> answers = new ArrayList<>();
    private StandInApiLayer backend;
    private CheckoutHostActivity host;

    private void start() {
        start(backend -> { });
    }

    /**
     * setUp runs after the backend is built but before the activity is created, so it can change
     * the saved options the first screen shows.
     */
    private void start(java.util.function.Consumer<StandInApiLayer> setUp) {
        PayUPaymentParams params = new PayUPaymentParams();
        params.setAmount("499");
        params.setPhone("9876543210");
        params.setFirstName("Asha");
        backend = new StandInApiLayer(params, answers::add);
        setUp.accept(backend);
        // Static, so it must be set before buildActivity. A second start in the same test replaces
        // both the backend and the host.
        CheckoutHostActivity.backend = backend;
        host = Robolectric.buildActivity(CheckoutHostActivity.class).setup().get();
        // the wallet's pay button ignores taps within a second of the device's start
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view as a payer can: only one that is shown and enabled. */
    private static void press(View view) {
        // Failing here, rather than clicking a hidden or disabled view, keeps tests from passing
        // by a route the payer cannot take.
        assertTrue("shown and enabled", view.isShown() && view.isEnabled());
        view.performClick();
        idle();
    }

    private void tap(int listId, int position) {
        RecyclerView list = host.findViewById(listId);
        // findViewHolderForAdapterPosition is null for a row that is not laid out, so only rows on
        // screen can be tapped.
        press(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private void click(int id) {
        press(host.findViewById(id));
    }

    private void type(int id, String text) {
        EditText field = host.findViewById(id);
        // Sets the whole text at once on the focused field, then drains the looper so any check
        // the change starts has run before the next assertion.
        field.requestFocus();
        field.setText(text);
        idle();
    }

    private static View inSheet(int id) {
        // Takes the most recent dialog, so this must follow the press that opened the sheet.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void tapInSheet(int listId, int position) {
        press(((RecyclerView) inSheet(listId)).findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void optionsListQuickAndOtherOptionsAndViewAllOpensSavedCards() {
        start();
        List<String> shown = AppHost.texts(host);
        // The quick list shows saved cards masked, the other list shows payment kinds, and View
        // all opens the full saved cards screen.
        assertTrue(shown.toString(), shown.containsAll(List.of("4111XXXXXXXX1111", "3782XXXXXXX0005", "View all", "Cards", "Sodexo", "Card EMI", "Cardless EMI")));
        click(R.id.tvViewAll);
        shown = AppHost.texts(host);
        assertTrue(shown.toString(), shown.containsAll(List.of("Saved cards", "5123XXXXXXXX2346", "ICICI Bank", "View more cards")));
    }

    @Test
    public void aTappedSavedCardIsPaidWith() {
        start();
        // Quick option 2 is the second saved card. Paying with it records a payment that carries
        // the masked number.
        tap(R.id.rv_quick_options, 2);
        assertEquals("3782XXXXXXX0005", ((CardOption) backend.payments.get(0).getPaymentOption()).getCardNumber());
        tap(R.id.rv_other_options, 0);
        // Other option 0 opens the card screen, and saved card 1 there is paid with. The second
        // answer, for that payment, is a failure status.
        tap(R.id.rcvSavedCards, 1);
        assertEquals("5123XXXXXXXX2346", ((CardOption) backend.payments.get(1).getPaymentOption()).getCardNumber());
        assertTrue(answers.get(1), answers.get(1).contains("\"status\":\"failure\""));
    }

    @Test
    public void viewLessShowsTheFirstCardsAgain() {
        start();
        click(R.id.tvViewAll);
        RecyclerView cards = host.findViewById(R.id.rcvSavedCards);
        // The saved card list starts with 3 of the 4 cards. View more shows all 4 and changes its
        // label, and a second press goes back to 3.
        assertEquals(3, cards.getAdapter().getItemCount());
        click(R.id.viewMoreCards);
        assertEquals(4, cards.getAdapter().getItemCount());
        assertEquals("View less cards", text(R.id.viewMoreCardsText));
        click(R.id.viewMoreCards);
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals("View more cards", text(R.id.viewMoreCardsText));
    }

    @Test
    public void aSavedCardsScreenShownAgainFromTheBackStackAnswersOnce() {
        start();
        // Manage is pressed twice, in and out, and then back is pressed. The saved cards screen
        // shown again must answer one delete confirmation with exactly one toast, not one for each
        // time it was shown.
        tap(R.id.rv_other_options, 0);
        click(R.id.tvManage);
        click(R.id.tvManage);
        host.getOnBackPressedDispatcher().onBackPressed();
        idle();
        press(((RecyclerView) host.findViewById(R.id.rcvSavedCards)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDeleteCard));
        press(inSheet(R.id.tvYes));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void savedCardDeletedFromManageOnlyAfterYesOnTheConfirmationSheet() {
        start();
        tap(R.id.rv_other_options, 0);
        assertEquals(1, java.util.Collections.frequency(AppHost.texts(host), "Add new card"));
        click(R.id.tvManage);
        // Manage switches to edit mode and relabels itself.
        assertEquals("Done", text(R.id.tvManage));
        RecyclerView cards = host.findViewById(R.id.rcvSavedCards);
        View delete = cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDeleteCard);
        press(delete);
        // The confirmation sheet shows the number in spaced groups, plus the card's type.
        assertTrue(AppHost.texts(host).toString(), AppHost.texts(host).containsAll(List.of("Delete this card?", "5123 XXXX XXXX 2346", "Debit card")));
        press(inSheet(R.id.btnNo));
        assertFalse("No closes the sheet", ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.texts(host).contains("5123XXXXXXXX2346"));

        press(delete);
        // Yes deletes the card, shows a toast and keeps the other two. Deleting never creates a
        // payment.
        press(inSheet(R.id.tvYes));
        assertEquals("Saved card deleted", AppHost.latestToast());
        List<String> shown = AppHost.texts(host);
        assertFalse(shown.toString(), shown.contains("5123XXXXXXXX2346"));
        assertTrue(shown.containsAll(List.of("4111XXXXXXXX1111", "3782XXXXXXX0005")));
        assertTrue(backend.payments.isEmpty());
    }

    @Test
    public void addCardFormatsAndValidatesAndPayReachesTheBackend() {
        start();
        tap(R.id.rv_other_options, 0);
        click(R.id.rlHeaderAddNewCard);
        // All three fields are invalid, so Pay shows three errors and submits nothing. The number
        // is still displayed in groups of four.
        type(R.id.et_add_card, "4111111111111112");
        type(R.id.etExpiry, "01/20");
        type(R.id.etCvv, "12");
        click(R.id.btnPay);
        List<String> shown = AppHost.texts(host);
        assertTrue(shown.toString(), shown.containsAll(List.of("4111 1111 1111 1112", "Enter a valid card number", "Enter a valid expiry date", "Enter a valid CVV")));
        assertTrue(backend.payments.isEmpty());

        // A 15-digit number is spaced 4-6-5 and takes a 4-digit CVV. The Pay label shows the 499
        // amount with two decimals.
        type(R.id.et_add_card, "378282246310005");
        type(R.id.etExpiry, "12/30");
        type(R.id.etCvv, "1234");
        shown = AppHost.texts(host);
        assertTrue(shown.toString(), shown.containsAll(List.of("3782 822463 10005", "12/30", "1234", "Pay now \u20b9499.00")));
        assertFalse(shown.contains("Enter a valid CVV"));
        click(R.id.btnPay);
        // A 14-digit number with a 3-digit CVV is also accepted. The expiry still in the field is
        // reused.
        type(R.id.et_add_card, "30569309025904");
        type(R.id.etCvv, "123");
        click(R.id.btnPay);
        CardOption paid = (CardOption) backend.payments.get(0).getPaymentOption();
        assertEquals("378282246310005", paid.getCardNumber());
        // Expiry 12/30 is stored as year 2030.
        assertEquals("2030", paid.getExpiryYear());
        assertEquals("a 14-digit Diners card", "30569309025904", ((CardOption) backend.payments.get(1).getPaymentOption()).getCardNumber());
        assertTrue(answers.get(0), answers.get(0).contains("\"status\":\"failure\""));
    }

    @Test
    public void sodexoShowsItsOwnCardsOrItsFormWhenThereAreNone() {
        start();
        // Option 1 lists only saved cards of its own payment type, not the general ones.
        tap(R.id.rv_other_options, 1);
        List<String> shown = AppHost.texts(host);
        assertTrue(shown.toString(), shown.contains("6375XXXXXXXX0012"));
        assertFalse(shown.contains("4111XXXXXXXX1111"));

        // This second start removes every saved option whose first detail is SODEXO, so the screen
        // falls back to its add-card form, with no save-card switch.
        start(backend -> backend.getSavedOptions().removeIf(card -> card.getOptionDetail().get(0).getPaymentType() == PaymentType.SODEXO));
        tap(R.id.rv_other_options, 1);
        assertEquals(View.GONE, host.findViewById(R.id.switchSaveCard).getVisibility());
        type(R.id.et_add_card, "4111111111111111");
        type(R.id.etExpiry, "12/30");
        type(R.id.etCvv, "123");
        // A number of another card type is refused. Only the matching number typed next is paid,
        // reusing the expiry and CVV already entered.
        click(R.id.btnPay);
        assertTrue("a Visa card is not a Sodexo card", backend.payments.isEmpty());
        type(R.id.et_add_card, "6375130000000017");
        click(R.id.btnPay);
        assertEquals(PaymentType.SODEXO, backend.payments.get(0).getPaymentOption().getPaymentType());
        assertTrue(answers.get(0), answers.get(0).contains("\"payment_type\":\"SODEXO\""));
    }

    @Test
    public void cardEmiPaysWithTheTenurePickedOnTheSheet() {
        start();
        tap(R.id.rv_other_options, 2);
        type(R.id.et_add_card, "4111111111111111");
        type(R.id.etExpiry, "12/30");
        type(R.id.etCvv, "123");
        // The installment row opens a sheet of tenures, and row 1 is the 6-month plan.
        click(R.id.rlEmiInstallment);
        tapInSheet(R.id.rvEmiTenures, 1);
        assertTrue(AppHost.texts(host).toString(), AppHost.texts(host).contains("6 months"));
        click(R.id.btnPay);
        EMIOption plan = (EMIOption) backend.payments.get(0).getPaymentOption();
        assertEquals(6, plan.getMonths());
        assertEquals("4111111111111111", plan.getCardNumber());
        assertEquals("the backend's own plan keeps no card", null, ((EMIOption) backend.getPaymentModes().get(2).getOptionDetail().get(1)).getCardNumber());
    }

    @Test
    public void cardlessEmiPaysOnlyForAnEligibleMobileNumber() {
        start();
        tap(R.id.rv_other_options, 3);
        // Cardless EMI asks for a mobile number. A number the backend does not accept shows an
        // error and keeps Pay disabled.
        assertEquals(View.VISIBLE, host.findViewById(R.id.rlMobileNumber).getVisibility());
        type(R.id.et_bajaj_card_no, "2030400200000000");
        type(R.id.etMobileNumber, "9123456789");
        assertTrue(AppHost.texts(host).contains("This number is not eligible for EMI"));
        assertFalse(host.findViewById(R.id.btnPay).isEnabled());

        type(R.id.etMobileNumber, "9876543210");
        assertFalse(AppHost.texts(host).contains("This number is not eligible for EMI"));
        click(R.id.btnPay);
        EMIOption plan = (EMIOption) backend.payments.get(0).getPaymentOption();
        assertEquals("9876543210", plan.getPhoneNumber());
        // This form fills no expiry, so the plan's expiry year stays null.
        assertEquals("no expiry was entered", null, plan.getExpiryYear());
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
        // Five banks in the full list and three in the quick row. The search filters the full list
        // by name regardless of case, and shows an error naming the query when nothing matches.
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
        // Clearing the query hides the error again.
        search.setQuery("", false);
        idle();
        assertEquals(View.GONE, host.findViewById(R.id.llSearchError).getVisibility());

        // Bank row 4 is down, so tapping it submits nothing. Row 1 is then paid with as a net
        // banking payment.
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
        // In net banking the header offers paying by UPI ID, which opens the wallet screen
        // relabelled for a VPA.
        assertEquals("Pay by UPI ID", text(R.id.tvAccessSavedOption));
        click(R.id.rlHeaderAddNewCard);
        assertEquals("UPI ID", text(R.id.tvPhoneNumberLabel));
        type(R.id.etPhone, "someone@upi");
        // Verify looks the VPA up. An unknown one is named in the message and Pay stays disabled,
        // while a known one shows the holder's name and can pay.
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
        // Verify is refused for a 5-digit number and enabled once a full number is typed.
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
        // Opening the wallet starts the phone number hint picker for a result. The test runs that
        // activity and feeds its result back, which fills and verifies the number without typing.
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
        // With PayUSIParams set, tapping bank row 0 opens a bank account form instead of paying at
        // once.
        backend.getPayUPaymentParams().setPayUSIParams(new PayUSIParams());
        tap(R.id.rv_other_options, 4);
        tap(R.id.rvAllBanks, 0);
        type(R.id.et_account_number, "50100012345678");
        type(R.id.et_account_holder_name, "Asha Rao");
        type(R.id.etIfsc, "HDFC0000009");
        // The same view shows an error for an unknown IFSC, and the bank and branch once a known
        // code is looked up.
        assertEquals("Enter a valid IFSC code", text(R.id.tvIfscError));
        type(R.id.etIfsc, "HDFC0000001");
        assertEquals("HDFC Bank, Fort, Mumbai", text(R.id.tvIfscError));
        click(R.id.et_account_type);
        press(inSheet(R.id.rb_current));
        // Pay stays disabled while the account type is chosen but the verification mode is not.
        assertFalse(host.findViewById(R.id.btnPay).isEnabled());
        click(R.id.et_verification_mode);
        press(inSheet(R.id.rb_net_banking));
        assertEquals("Net banking", text(R.id.et_verification_mode));
        click(R.id.btnPay);
        // Paying writes the entered account into the params' beneficiary detail, with the chosen
        // type as an enum and the mode as a constant string.
        assertEquals("HDFC Bank", backend.payments.get(0).getPaymentOption().getBankName());
        PayUBeneficiaryDetail account = backend.getPayUPaymentParams().getPayUSIParams().getBeneficiaryDetail();
        assertEquals("50100012345678", account.getBeneficiaryAccountNumber());
        assertEquals("HDFC0000001", account.getBeneficiaryIfsc());
        assertEquals(PayUBeneficiaryAccountType.CURRENT, account.getBeneficiaryAccountType());
        assertEquals("NET_BANKING", account.getVerificationMode());
    }
}
