/*
 * Runs two pieces of the payment SDK under Robolectric and prints what they report. A callback set
 * on BrowserSingleton receives the answer of checkPaymentAvailability for the "PPINTENT" option.
 * Then an UpiPollingTask, given a static payment response, sends "VERIFY" to the test server, and
 * the loop drives the main looper until the task's listener stores a message.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.landelia.app.TestServer;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.bean.BrowserSingleton;
import com.payu.custombrowser.bean.CustomBrowserResultData;
import com.payu.custombrowser.wrapper.UpiPaymentWrapper;
import com.payu.socketverification.polling.UpiPollingTask;
import com.payu.socketverification.socket.SocketPaymentResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Example of the payment SDK's core pieces (README): the custom browser asks whether PhonePe can
 * pay on this device, then the UPI status of a payment is polled until the stand-in server's
 * status service gives its final answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Set before checkPaymentAvailability, because the availability answer is delivered only
        // through this callback.
        BrowserSingleton.SINGLETON.setPayuCustomBrowserCallback(new PayUCustomBrowserCallback() {
            @Override
            public void isPaymentOptionAvailable(CustomBrowserResultData resultData) {
                System.out.println("Payment option " + resultData.getPaymentOption() + " available: "
                        + resultData.isPaymentOptionAvailable() + " (" + resultData.getErrorMessage() + ")");
            }
        });
        new UpiPaymentWrapper().checkPaymentAvailability(context, "merchant-key", "txn-1", "merchant-1", "PPINTENT");

        TestServer.start();
        // Must be set before sendRequest; its first argument is the key under which
        // TestServer.server.upiChecks counts the status checks printed at the end.
        UpiPollingTask.paymentResponse = new SocketPaymentResponse("payu-example", "1");
        UpiPollingTask polling = new UpiPollingTask();
        String[] result = new String[1];
        polling.verifyResponseListener = (verified, message) -> result[0] = message;
        polling.sendRequest("VERIFY");
        // Up to 100 rounds, each advancing the main looper by 100 ms and sleeping 10 ms for
        // background work, so at most 10 s of looper time; the loop stops early once the listener
        // has filled result[0].
        for (int i = 0; i < 100 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        System.out.println("UPI status checks: " + TestServer.server.upiChecks.get("payu-example") + ", result: " + result[0]);
    }
}
