/*
 * Connects the UPI SDK to an optional PhonePe module that is loaded by class name and driven
 * through reflection. The overridden checkAvailability takes the shared UpiSdkState callback into merchantCallback, then
 * loadWrapper builds the module around the handler field, and finally checkForPaymentAvailability
 * is invoked on the module. The module's listener calls, named onPaymentOption and a suffix,
 * arrive in the handler. The handler forwards them to merchantCallback, logs success or failure analytics while
 * the activity is alive, and adds or removes PhonePe in the shared list of available options.
 */
package com.payu.upisdk.wrapper;

import android.app.Activity;
import android.content.Context;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.UpiSdkState;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.util.UpiLogger;
import com.payu.upisdk.util.UpiUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class PhonePeWrapper extends PaymentOptionWrapper {


    /**
     * Module object set by loadWrapper. It is null until a load succeeds and is replaced on every
     * successful load.
     */
    public Object wrapperInstance;
    /**
     * Weak so the handler does not keep the activity alive. Analytics are sent only while it
     * refers to an activity that is neither finishing nor destroyed.
     */
    public WeakReference<Activity> activityRef;
    /**
     * config, analytics and utils are dereferenced without checks when a success or failure event
     * arrives with a live activity, so they must be set first.
     */
    public UpiConfig config;
    public PayUAnalytics analytics;
    public UpiUtils utils;

    public PhonePeWrapper() {
        super(5);
    }

    /**
     * Starts an availability check whose result comes back asynchronously through the handler
     * rather than as a return value.
     */
    @Override
    public void checkAvailability(Context context, String paymentOptionHash, String merchantKey, String userCredentials) {



        PayUUPICallback cbldk = UpiSdkState.SINGLETON.payUUpiCallback;

        // Overwrites merchantCallback only when the shared state has a callback, so a callback stored earlier
        // survives a null one.
        if (cbldk != null) {
            merchantCallback = cbldk;
        }
        try {

            // A new module instance is built for every check. If loading fails, wrapperInstance
            // keeps its old value, which is null the first time, and the getClass call below then
            // throws into the catch block.
            loadWrapper();

            UpiLogger.log("Class Name: " + PhonePeWrapper.class.getCanonicalName() + " PaymentOptionHash " + paymentOptionHash + "\n Merchant key "
                    + merchantKey + "\nUser credentials " + userCredentials);
            // The module must expose a public checkForPaymentAvailability taking Context, String,
            // String, String in that order, or NoSuchMethodException is thrown.
            Method method = wrapperInstance
                    .getClass()
                    .getMethod("checkForPaymentAvailability", Context.class,
                            String.class, String.class, String.class);

            method.invoke(wrapperInstance, context, paymentOptionHash, merchantKey, userCredentials);


        } catch (Exception e) {
            // For an exception thrown inside the module, invoke wraps it in an
            // InvocationTargetException, so getCause logs the module's own exception. The
            // callback hears that PhonePe is not available.
            UpiLogger.log("Class Name: " + PhonePeWrapper.class.getCanonicalName() + "checkForPaymentOptionAvailability exception " + e.getCause());
            e.printStackTrace();
            PayUUPICallback callback = (PayUUPICallback) merchantCallback;
            if (callback != null) {
                callback.isPaymentOptionAvailable(false, PaymentOption.PHONEPE);
            }
        }
    }


    // Instantiates the optional PhonePe module by reflection, passing it the callback handler
    public final void loadWrapper() {

        try {

            // ClassNotFoundException when the module is absent from this loader is caught below
            // and only printed.
            ClassLoader classLoader = PhonePeWrapper.class.getClassLoader();
            Class<?> wrapperCls = classLoader
                    .loadClass("com.payu.phonepe.PhonePeWrapper");

            // The module needs a constructor taking a single InvocationHandler; setAccessible lets
            // it be non-public.
            Constructor<?> wrapperConst = wrapperCls.getDeclaredConstructor(InvocationHandler.class);
            wrapperConst.setAccessible(true);

            // handler is initialised before any method call, because field initializers run during
            // construction.
            this.wrapperInstance = wrapperConst.newInstance(handler);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Dispatches the module's listener calls by case-insensitive method name; unknown names are
     * ignored. merchantCallback is read per event, so the latest callback is used.
     */
    public final InvocationHandler handler = new InvocationHandler() {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            // Success and failure pass args[0] and args[1] through string concatenation, so nulls
            // reach the callback as the text null.
            if (methodName.equalsIgnoreCase("onPaymentOptionSuccess")) {

                if (activityRef != null && activityRef.get() != null
                        && !activityRef.get().isFinishing()
                        && !activityRef.get().isDestroyed()) {
                    // The event is tagged with the key and txnId values taken from the config's
                    // post data.
                    analytics.log(
                            UpiUtils.getLogMessage(activityRef.get().getApplicationContext(),
                                    "trxn_status_upi_sdk",
                                    "success_transaction_upi_sdk_phonepe",
                                    utils.getValueFromPostData(config.getPayuPostData(),
                                            "key"),
                                    utils.getValueFromPostData(config.getPayuPostData(),
                                            "txnId")));
                }

                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.onPaymentSuccess("" + args[0], "" + args[1]);
                }

            } else if (methodName.equalsIgnoreCase("onPaymentOptionFailure")) {
                if (activityRef != null && activityRef.get() != null
                        && !activityRef.get().isFinishing()
                        && !activityRef.get().isDestroyed()) {
                    analytics.log(
                            UpiUtils.getLogMessage(activityRef.get().getApplicationContext(),
                                    "trxn_status_upi_sdk",
                                    "failure_transaction_upi_sdk_phonepe",
                                    utils.getValueFromPostData(config.getPayuPostData(),
                                            "key"),
                                    utils.getValueFromPostData(config.getPayuPostData(),"txnId")));
                }

                UpiLogger.log("Classname :" + getClass().getCanonicalName() + " PAYMENT_OPTION_FAILURE");

                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.onPaymentFailure("" + args[0], "" + args[1]);
                }
            } else if (methodName.equalsIgnoreCase("onPaymentOptionInitialisationSuccess")) {

                UpiLogger.log("Class Name: " + getClass().getCanonicalName() + "ispaymentoption available init sucess upidk phonepewrapper");
                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.isPaymentOptionAvailable(true, PaymentOption.PHONEPE);
                }

                // PhonePe is recorded as available even when no callback is set; initialisation
                // failure removes it.
                UpiSdkState.SINGLETON.availablePaymentOptions.add(PaymentOption.PHONEPE.getPaymentName());
            } else if (methodName.equalsIgnoreCase("onPaymentOptionInitialisationFailure")) {

                UpiLogger.log("Class Name: " + getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE upidk phonepewrapper cbListerenr " + merchantCallback);
                // Reads args[0], so the module must send at least one argument with this event.
                UpiLogger.log("Class Name: " + getClass().getCanonicalName() + "Value " + args[0]);
                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.isPaymentOptionAvailable(false, PaymentOption.PHONEPE);
                }

                UpiSdkState.SINGLETON.availablePaymentOptions.remove(PaymentOption.PHONEPE.getPaymentName());
            } else if (methodName.equalsIgnoreCase("onBackApprove")) {
                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.onBackApprove();
                }
            } else if (methodName.equalsIgnoreCase("onBackDismiss")) {
                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.onBackDismiss();
                }
            } else if (methodName.equalsIgnoreCase("onPaymentTerminate")) {
                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.onPaymentTerminate();
                }
            }
            // Returns null for every call, so the module's listener methods invoked through this
            // handler must return void or an object type.
            return null;
        }
    };
}
