/*
 * Tests parts of the payment SDK on their own under Robolectric: the crash log cache and the crash
 * report model, the availability checks of the UPI wrappers, VPA verification, and the task that
 * polls a server for a UPI payment's status. Callbacks installed on the SDK's singletons append
 * short strings to events, and each test compares that list with the one it expects, so the order
 * in which callbacks fire matters. Polling answers come back later, so awaitEvent idles the main
 * looper in steps until an event lands or ten seconds pass.
 */
package com.payu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.google.gson.Gson;
import com.landelia.app.TestServer;
import com.payu.crashlogger.cache.CrashLogCache;
import com.payu.crashlogger.request.App;
import com.payu.crashlogger.request.Contexts;
import com.payu.crashlogger.request.CrashReport;
import com.payu.crashlogger.request.DeviceInfo;
import com.payu.crashlogger.request.EventId;
import com.payu.crashlogger.request.Os;
import com.payu.custombrowser.PackageListDialogFragment;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.bean.BrowserSingleton;
import com.payu.custombrowser.bean.CustomBrowserResultData;
import com.payu.custombrowser.wrapper.UpiPaymentWrapper;
import com.payu.socketverification.bean.SocketListenerHolder;
import com.payu.socketverification.interfaces.PayUSocketEventListener;
import com.payu.socketverification.polling.UpiPollingTask;
import com.payu.socketverification.socket.SocketPaymentResponse;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.UpiSdkState;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.wrapper.GpayWrapper;
import com.payu.upisdk.wrapper.PhonePeWrapper;
import com.payu.upisdk.wrapper.SamsungPayWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The payment SDK's core pieces: crash logs, the UPI wrappers and the UPI status polling. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkCoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void crashLogCacheSavesTakesAndClears() throws Exception {
        CrashLogCache cache = CrashLogCache.holder.getInstance(context);
        cache.saveLogs(new org.json.JSONArray("[{\"message\":\"first crash\"}]"));
        // takeLogs returns what was saved and empties the store, so a second take gives an empty
        // array.
        assertEquals("[{\"message\":\"first crash\"}]", cache.takeLogs().toString());
        assertEquals("[]", cache.takeLogs().toString());
    }

    @Test
    public void crashReportBuiltFromThisDeviceSerialises() {
        CrashReport report = new CrashReport();
        report.eventId = new EventId().toString();
        report.platform = "java";
        report.contexts = new Contexts(new App("1", context.getPackageName(), "1.0"),
                new DeviceInfo(Build.BRAND, Build.MANUFACTURER, Build.MODEL),
                new Os(Build.DISPLAY, System.getProperty("os.version"), "Android", Build.VERSION.RELEASE));
        // Gson writes fields by name, which is why the JSON is searched for the model and
        // appIdentifier keys below.
        String json = new Gson().toJson(report);

        assertTrue(report.eventId, report.eventId.matches("[0-9a-f]{32}"));
        // appIdentifier comes from context.getPackageName, so this holds only under the app's own
        // package.
        assertTrue(json, json.contains("\"model\":\"" + Build.MODEL + "\"") && json.contains("\"appIdentifier\":\"com.landelia.app\""));
        // Comparing the contexts after a Gson round trip requires Contexts to compare by value,
        // not by identity.
        assertEquals(report.contexts, new Gson().fromJson(json, CrashReport.class).contexts);
        assertTrue(report.contexts.toString(), report.contexts.toString().contains("device=DeviceInfo(brand=" + Build.BRAND));
    }

    /**
     * Records each availability answer as option, flag and error message joined by spaces, and
     * each failure as failure plus its response, so a test can compare one string per callback.
     */
    private PayUCustomBrowserCallback browserCallback() {
        return new PayUCustomBrowserCallback() {
            @Override
            public void isPaymentOptionAvailable(CustomBrowserResultData resultData) {
                events.add(resultData.getPaymentOption() + " " + resultData.isPaymentOptionAvailable() + " " + resultData.getErrorMessage());
            }

            @Override
            public void onPaymentFailure(String payuResponse, String merchantResponse) {
                events.add("failure " + payuResponse);
            }
        };
    }

    @Test
    public void upiAvailabilityCheckReachesTheBrowserCallback() {
        // Installed before the check. The assertion follows with no idling, so the answer must
        // arrive during checkPaymentAvailability itself.
        BrowserSingleton.SINGLETON.setPayuCustomBrowserCallback(browserCallback());
        new UpiPaymentWrapper().checkPaymentAvailability(context, "KEY", "TXN-1", "MID", "PPINTENT");
        // The last argument passed in comes back as the error message, the option is reported
        // unavailable, and nothing is added to availablePaymentOptions.
        assertEquals(Collections.singletonList("PHONEPE false PPINTENT"), events);
        assertTrue(BrowserSingleton.SINGLETON.availablePaymentOptions.isEmpty());
    }

    @Test
    public void vpaVerificationIsRelayedToTheModule() {
        BrowserSingleton.SINGLETON.setPayuCustomBrowserCallback(browserCallback());
        // verifyVpa is expected to end in exactly one onPaymentFailure whose response is JSON
        // beginning with a failure status.
        new PackageListDialogFragment().verifyVpa("vpa-hash");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("failure {\"status\":\"failure\""));
    }

    @Test
    public void eachAppWrapperReportsTheModulesAnswer() {
        // Only the two isPaymentOptionAvailable overloads record anything. The others do nothing,
        // since availability checks are all this test triggers.
        UpiSdkState.SINGLETON.payUUpiCallback = new PayUUPICallback() {
            public void onPaymentSuccess(String payuResponse, String merchantResponse) { }
            public void onPaymentFailure(String payuResponse, String merchantResponse) { }
            public void isPaymentOptionAvailable(boolean isAvailable, PaymentOption paymentOption) {
                events.add(isAvailable + " " + paymentOption);
            }
            public void isPaymentOptionAvailable(boolean isAvailable, String paymentName) {
                events.add(isAvailable + " " + paymentName);
            }
            public void onUpiErrorReceived(int code, String errorMessage) { }
            public void onBackApprove() { }
            public void onBackDismiss() { }
            public void onPaymentTerminate() { }
        };
        new GpayWrapper().checkAvailability(context, "hash", "KEY", "KEY:user");
        new PhonePeWrapper().checkAvailability(context, "hash", "KEY", "KEY:user");
        new SamsungPayWrapper().checkAvailability(context, "hash", "KEY", "KEY:user");
        // Each wrapper answers once, in call order, with false and its own option name, and none
        // is added to availablePaymentOptions.
        assertEquals(List.of("false Tez", "false PPINTENT", "false SAMPAY"), events);
        assertTrue(UpiSdkState.SINGLETON.availablePaymentOptions.isEmpty());
    }

    private void poll(UpiPollingTask task, String referenceId) throws Exception {
        // Sets the static paymentResponse to the reference id under test. The verify listener
        // records only the message, and the wait ends at the first event.
        UpiPollingTask.paymentResponse = new SocketPaymentResponse(referenceId, "1");
        task.verifyResponseListener = (verified, message) -> events.add(message);
        task.sendRequest("VERIFY");
        awaitEvent();
    }

    private void awaitEvent() throws InterruptedException {
        // The 10 s wall-clock limit keeps a missing reply from hanging the test. The loop ends
        // without failing, and the assertion that follows then fails on the empty list.
        long end = System.currentTimeMillis() + 10_000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            // Idling for 100 ms lets callbacks posted to the main looper run, and the short sleep
            // gives other threads time between idles.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void aFinishRequestThatGetsNoReplyIsReportedAsAnError() throws Exception {
        // The old value is saved, the URL is pointed at port 1 where nothing listens, and the old
        // value is restored right after the response object is built, so the change is in force
        // only while that object is made.
        String service = System.getProperty("payu.pushServiceUrl");
        System.setProperty("payu.pushServiceUrl", "http://127.0.0.1:1");
        UpiPollingTask.paymentResponse = new SocketPaymentResponse("payu-3", "1");
        // clearProperty is used when no value existed, because setProperty with a null value
        // throws.
        if (service == null) {
            System.clearProperty("payu.pushServiceUrl");
        } else {
            System.setProperty("payu.pushServiceUrl", service);
        }
        // errorReceived records code and message. This is where the FINISH failure is expected to
        // surface.
        SocketListenerHolder.SINGLETON.listener = new PayUSocketEventListener() {
            public void errorReceived(int errorCode, String errorMessage) { events.add(errorCode + " " + errorMessage); }
            public void transactionCancelled() { }
        };
        try {
            UpiPollingTask task = new UpiPollingTask();
            task.verifyResponseListener = (verified, message) -> events.add(message);
            task.sendRequest("FINISH");
            awaitEvent();
        } finally {
            SocketListenerHolder.SINGLETON.listener = null;
        }
        // The single event must be error 1003 with the finishing message. The verify listener must
        // not have fired.
        assertEquals(Collections.singletonList("1003 Server Error while finishing"), events);
    }

    @Test
    public void upiStatusPollingRepollsWhilePendingAndEndsOnTheResult() throws Exception {
        // Only this test needs the server. Its upiChecks map counts the status checks received for
        // each reference id.
        TestServer.start();
        poll(new UpiPollingTask(), "payu-1");
        assertEquals(Collections.singletonList("Transaction failed"), events);
        // Three checks for payu-1 show the task asked again while the reply was pending and
        // stopped on the result.
        assertEquals(3, (int) TestServer.server.upiChecks.get("payu-1"));

        // every second check forces the final answer
        events.clear();
        UpiPollingTask forcing = new UpiPollingTask();
        forcing.forceCountNeeded = 2;
        poll(forcing, "payu-2");
        assertEquals(Collections.singletonList("Transaction failed"), events);
        // Two checks instead of three show that forcing cut the polling short with the same
        // outcome.
        assertEquals(2, (int) TestServer.server.upiChecks.get("payu-2"));
    }
}
