/*
 * Exercises the subscription plan list and each payment screen while signed in as a fixture
 * account. What a payment attempt returns is set by the static hooks Checkout.answer and
 * OneUPIPayment.answer. Tests replace these hooks with lambdas, and restore() puts back the unpaid
 * answers and the Razorpay-only gateway setting on the shared server. plan() and video() build the
 * Gson extras a payment screen reads for a subscription or for a single video. The tests then
 * compare the server's payment records and the session's plan fields before and after each
 * attempt.
 */
package com.landelia.app.activities.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.landelia.app.AppHost;
import com.landelia.app.TestServer;
import com.landelia.app.R;
import com.landelia.app.activities.ActivityTrailerDetails;
import com.landelia.app.activities.MainActivity;
import com.landelia.app.activities.SubcriptionActivity;
import com.landelia.app.model.VideoItem;
import com.landelia.app.model.SubscriptionPlan;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.sessions.SessionManager;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dev.android.oneupi.OneUPIPayment;
import dev.android.oneupi.model.TransactionDetails;
import dev.android.oneupi.model.TransactionStatus;

/** The plans, the gateway setting and the payment screens, unpaid and (set from here) paid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private final AppHost host = new AppHost();
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn(host, "vikram@example.com", "vikram1234");
    }

    @After
    public void restore() {
        // Reset after every test, so a paid answer set by one test cannot make another test's
        // payment succeed.
        Checkout.answer = Checkout.UNPAID;
        OneUPIPayment.answer = OneUPIPayment.UNPAID;
        TestServer.server.settings().addProperty("gateway", "RAZORPAY GATEWAY ONLY");
    }

    /**
     * A subscription intent for plan 1, Monthly, 199 for 30 days, stored as JSON under subKey with
     * isFromSub true; the paid test expects planid 1 and plandays 30 from these values.
     */
    private Intent plan(Class<?> screen) {
        SubscriptionPlan monthly = new SubscriptionPlan();
        monthly.planId = "1";
        monthly.title = "Monthly";
        monthly.price = "199";
        monthly.days = "30";
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("subKey", new Gson().toJson(monthly)).putExtra("isFromSub", true);
    }

    /**
     * A single-video intent with only the id and price set, stored under IndividualVideoKey with
     * isFromSub false.
     */
    private Intent video(Class<?> screen, String id, String price) {
        VideoItem item = new VideoItem();
        item.videoId = id;
        item.price = price;
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("IndividualVideoKey", new Gson().toJson(item)).putExtra("isFromSub", false);
    }

    @Test
    public void planListAndEachGatewaySettingOpenItsScreen() throws Exception {
        SubcriptionActivity plans = (SubcriptionActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), SubcriptionActivity.class));
        // Waits for the server's three plans before any tap.
        host.runUntil(() -> plans.listOfPlans.size() == 3);
        assertEquals("Subscription Plans", AppHost.title(plans));
        assertTrue(AppHost.texts(plans).contains("INR 499"));
        assertTrue(AppHost.texts(plans).contains("for 90 Days"));

        // The two arrays pair up by index: each gateway value must open the screen at the same
        // position in screens.
        String[] gateways = {"ONE UPI GATEWAY ONLY", "PAYTM GATEWAY ONLY", "RAZORPAY GATEWAY ONLY", "ONE UPI AND RAZORPAY GATEWAY",
                "ONE UPI AND PAYTM GATEWAY", "RAZORPAY AND PAYTM GATEWAY"};
        Class<?>[] screens = {OneUpiActivity.class, PaytmPaymentActivity.class, RazorPayActivity.class, PaymentActivity.class,
                OneUpiAndPaytmPaymentActivity.class, RazorpayAndPaytmActivity.class};
        for (int i = 0; i < gateways.length; i++) {
            TestServer.server.settings().addProperty("gateway", gateways[i]);
            // Taps list position 1, which must carry plan 2, so the extras checked below come from
            // the list and not from plan().
            AppHost.tap(plans.recyclerView, 1);
            // Copied to a final local because the lambda cannot capture the loop variable i.
            int gateway = i;
            host.runUntil(() -> screens[gateway].isInstance(host.top()));
            Intent opened = host.top().getIntent();
            assertTrue(opened.getBooleanExtra("isFromSub", false));
            assertEquals("2", new Gson().fromJson(opened.getStringExtra("subKey"), SubscriptionPlan.class).planId);
            // Closing the gateway screen returns to the plan list for the next setting.
            host.top().finish();
            host.run(400);
        }
    }

    @Test
    public void unpaidAnswersAreShownAndNothingIsRecorded() throws Exception {
        // The record count before any attempt; the same count at the end shows nothing was
        // recorded.
        int recorded = TestServer.server.payments.size();
        // Each row gives a screen, the button to press on it, and the failure toast the unpaid
        // answer must produce.
        Object[][] cases = {
                {RazorPayActivity.class, R.id.btn_rezorpay, "Payment Failed"},
                {PaytmPaymentActivity.class, R.id.btn_paytm, "Transaction Failed , try again!"},
                {OneUpiActivity.class, R.id.btn_oneUPI, "Payment Failed"},
                {PaymentActivity.class, R.id.btn_oneUPI, "Payment Failed"},
                {RazorpayAndPaytmActivity.class, R.id.btn_razorPay, "Payment Failed"},
                {OneUpiAndPaytmPaymentActivity.class, R.id.btn_paytm, "Transaction Failed , try again!"},
        };
        for (Object[] c : cases) {
            // Cleared so that a toast from the previous case cannot satisfy this case's wait.
            ShadowToast.reset();
            Activity screen = host.launch(plan((Class<?>) c[0]));
            host.run(200);
            screen.findViewById((Integer) c[1]).performClick();
            host.runUntil(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
            host.run(300);
            assertTrue(host.top() == screen);
            screen.finish();
            host.run(100);
        }
        Activity single = host.launch(video(IndividualPayment.class, "6", "99"));
        host.run(200);
        single.findViewById(R.id.btn_oneUPI).performClick();
        host.runUntil(() -> "Payment Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(recorded, TestServer.server.payments.size());
        assertEquals("0", session.getString("planactive"));
    }

    @Test
    public void aPriceWithPaiseIsChargedInPaise() throws Exception {
        Intent[] screens = {video(RazorPayActivity.class, "6", "99.50"), video(RazorpayAndPaytmActivity.class, "6", "99.50"),
                plan(PaymentActivity.class).putExtra("subKey", "{\"planId\":\"1\",\"price\":\"99.50\"}"), video(IndividualPayment.class, "6", "99.50")};
        int[] buttons = {R.id.btn_rezorpay, R.id.btn_razorPay, R.id.btn_paytm, R.id.btn_paytm};
        java.util.List<String> charged = new java.util.ArrayList<>();
        // Records the amount each screen sends to the checkout, then behaves exactly like the
        // unpaid answer.
        Checkout.answer = (activity, keyId, options, listener) -> {
            charged.add(options.optString("amount"));
            Checkout.UNPAID.answer(activity, keyId, options, listener);
        };
        for (int i = 0; i < screens.length; i++) {
            Activity screen = host.launch(screens[i]);
            host.run(300);
            screen.findViewById(buttons[i]).performClick();
            // A final copy for the lambda: each screen must add exactly one amount before the next
            // screen starts.
            int paid = i + 1;
            host.runUntil(() -> charged.size() == paid);
            // 99.50 rupees must be sent as 9950 paise; parsing as a double and truncating accepts
            // both "9950" and "9950.0".
            assertEquals(9950, (int) Double.parseDouble(charged.get(i)));
            screen.finish();
            host.run(100);
        }
    }

    @Test
    public void paidSubscriptionIsRecordedAndThePlanIsActive() throws Exception {
        Checkout.answer = (activity, keyId, options, listener) -> {
            // The checkout must be opened with a server-created order id; the success id embeds
            // the amount.
            assertTrue(options.optString("order_id").startsWith("order_"));
            listener.onPaymentSuccess("pay_test_" + options.optString("amount"));
        };
        Activity screen = host.launch(plan(PaymentActivity.class));
        host.run(200);
        // On this screen btn_paytm opens the Checkout hook, and the gateway recorded below is
        // RazorPay.
        screen.findViewById(R.id.btn_paytm).performClick();
        host.runUntil(() -> host.top() instanceof MainActivity);
        assertEquals("Payment done. Enjoy !", ShadowToast.getTextOfLatestToast());
        assertEquals("1", session.getString("planactive"));
        assertEquals("30", session.getString("plandays"));
        // Success removes the payment screen and leaves only the main screen on the stack.
        assertEquals(1, host.stack.size());
        // The last record is the one this payment made.
        java.util.Map<String, String> payment = TestServer.server.payments.get(TestServer.server.payments.size() - 1);
        assertEquals("RazorPay", payment.get("payment_gateway"));
        assertEquals("1", payment.get("planid"));
    }

    @Test
    public void paidVideoIsUnlockedAndItsDetailsReopen() throws Exception {
        // A successful UPI transaction that echoes the requested amount.
        OneUPIPayment.answer = (payment, listener) ->
                listener.onTransactionCompleted(new TransactionDetails("upi_txn_1", TransactionStatus.SUCCESS, payment.amount));
        Activity screen = host.launch(video(OneUpiAndPaytmPaymentActivity.class, "6", "99"));
        host.run(200);
        screen.findViewById(R.id.btn_oneUPI).performClick();
        host.runUntil(() -> host.top() instanceof ActivityTrailerDetails);
        // After the purchase, the selected video id points to the bought video and its details
        // screen reopens.
        assertEquals("6", ApiConstants.selectedVideoId);
        ActivityTrailerDetails details = host.top(ActivityTrailerDetails.class);
        host.runUntil(() -> details.video != null);
        // purchased set to true and a non-empty stream show that the server now treats the video
        // as bought.
        assertTrue(details.purchased);
        assertFalse(details.streamUrl.isEmpty());
        assertNotNull(details);
    }
}
