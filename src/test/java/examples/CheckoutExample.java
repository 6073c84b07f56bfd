package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.landelia.app.AppHost;
import com.payu.base.models.PayUPaymentParams;
import com.payu.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StandInApiLayer;

/**
 * Example of the payment SDK's checkout screens (README): the options screen over the stand-in
 * backend, the card screen with the saved cards, and a new card paid for, which the backend
 * answers unpaid; then net banking opened from the options screen, a bank paid with, and the UPI
 * screen that its "Pay by UPI ID" header opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutExample {

    @Test
    public void run() {
        PayUPaymentParams params = new PayUPaymentParams();
        params.setAmount("499");
        params.setPhone("9876543210");
        CheckoutHostActivity.backend = new StandInApiLayer(params, response -> System.out.println("Backend: " + response));
        CheckoutHostActivity host = Robolectric.buildActivity(CheckoutHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Options screen: " + AppHost.texts(host));

        RecyclerView modes = host.findViewById(R.id.rv_other_options);
        modes.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Cards screen: " + AppHost.texts(host));

        host.findViewById(R.id.rlHeaderAddNewCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) host.findViewById(R.id.et_add_card)).setText("4111111111111111");
        ((EditText) host.findViewById(R.id.etExpiry)).setText("12/30");
        ((EditText) host.findViewById(R.id.etCvv)).setText("123");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Card form: " + AppHost.texts(host));
        host.findViewById(R.id.btnPay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    
        host = Robolectric.buildActivity(CheckoutHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        modes = host.findViewById(R.id.rv_other_options);
        modes.findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Net banking: " + AppHost.texts(host));
        RecyclerView banks = host.findViewById(R.id.rvAllBanks);
        banks.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.rlHeaderAddNewCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("UPI screen: " + AppHost.texts(host));
    }
}
