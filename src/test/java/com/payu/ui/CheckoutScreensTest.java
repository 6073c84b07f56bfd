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
import com.payu.base.models.PayUPaymentParams;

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
        backend = new StandInApiLayer(params, answers::add);
        CheckoutHostActivity.backend = backend;
        host = Robolectric.buildActivity(CheckoutHostActivity.class).setup().get();
        idle();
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
}
