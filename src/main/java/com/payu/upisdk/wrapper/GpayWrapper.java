/*
 * Connects the UPI SDK to an optional Google Pay module that is found at run time by class name
 * and driven through reflection. The overridden checkAvailability copies the shared UpiSdkState callback into merchantCallback,
 * then loadWrapper builds the module and passes it the handler field, and finally
 * checkForPaymentAvailability is invoked on the module. The module answers by calling listener
 * methods that land in the handler. The handler routes them by name to merchantCallback, logs success or
 * failure analytics while the activity is alive, and keeps UpiSdkState's list of available payment
 * options up to date.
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

public class GpayWrapper extends PaymentOptionWrapper {

    /**
     * Module object created by loadWrapper. It is null until a load succeeds, and each successful
     * load replaces it.
     */
    public Object wrapperInstance;
    /**
     * Held weakly so the handler never keeps the activity alive. Analytics are logged only while
     * this still refers to an activity that is neither finishing nor destroyed.
     */
    public WeakReference<Activity> activityRef;
    /**
     * config, utils and analytics are used without null checks in the success and failure branches
     * whenever activityRef holds a live activity, so they must be set before such a callback can
     * arrive.
     */
    public UpiConfig config;
    public UpiUtils utils;
    public PayUAnalytics analytics;

    public GpayWrapper() {
        super(5);
    }

    /**
     * Refreshes the callback, loads a new module instance and asks it to check availability. The
     * answer arrives later through the handler, not as a return value.
     */
    @Override
    public void checkAvailability(Context context, String paymentOptionHash, String merchantKey, String userCredentials) {


        PayUUPICallback cbldk = UpiSdkState.SINGLETON.payUUpiCallback;

        // merchantCallback is replaced only when the shared state holds a callback, so an earlier callback is
        // kept if the shared one is null.
        if (cbldk != null) {
            merchantCallback = cbldk;
        }
        try {

            // Runs on every call, so each availability check talks to a fresh module instance. If
            // loading fails, wrapperInstance keeps its earlier value, which is null on a first
            // call; getClass below then throws a NullPointerException that the catch block logs.
            loadWrapper();

            UpiLogger.log("Class Name: " + GpayWrapper.class.getCanonicalName() + " PaymentOptionHash " + paymentOptionHash + "\n Merchant key "
                    + merchantKey + "\nUser credentials " + userCredentials);
            // Looked up by name and by the exact parameter order Context, String, String, String.
            // A different signature throws NoSuchMethodException, which lands in the catch below.
            Method method = wrapperInstance
                    .getClass()
                    .getMethod("checkForPaymentAvailability", Context.class,
                            String.class, String.class, String.class);

            method.invoke(wrapperInstance, context, paymentOptionHash, merchantKey, userCredentials);


        } catch (Exception e) {
            // A missing method, or an exception thrown inside the module and wrapped by invoke,
            // ends here: it is logged and the callback hears that the option is not available.
            UpiLogger.log("Class Name: " + GpayWrapper.class.getCanonicalName() + "checkForPaymentOptionAvailability exception " + e.getMessage());
            e.printStackTrace();
            PayUUPICallback callback = (PayUUPICallback) merchantCallback;
            if (callback != null) {
                callback.isPaymentOptionAvailable(false, PaymentOption.TEZ.getPaymentName());
            }
        }
    }


    // Instantiates the optional GPay module by reflection, passing it the callback handler
    public final void loadWrapper() {

        try {

            // The module class must be visible to this class's loader. When it is absent,
            // ClassNotFoundException is caught below and only printed.
            ClassLoader classLoader = GpayWrapper.class.getClassLoader();
            Class<?> wrapperCls = classLoader
                    .loadClass("com.payu.gpay.GPayWrapper");
            // The module must declare a constructor that takes exactly one InvocationHandler.
            // setAccessible allows that constructor to be non-public.
            Constructor<?> wrapperConst = wrapperCls.getDeclaredConstructor(InvocationHandler.class);
            wrapperConst.setAccessible(true);

            // handler is already set here because field initializers run while the object is
            // built, before any method can call loadWrapper.
            this.wrapperInstance = wrapperConst.newInstance(handler);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Receives every listener call the module makes and matches the method name
     * case-insensitively; names not listed fall through and are ignored. merchantCallback is read again on each
     * event, so the callback current at that moment is the one notified.
     */
    public final InvocationHandler handler = new InvocationHandler() {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            // In this branch and the others, args[0] and args[1] are turned into strings by
            // concatenation, so a null argument reaches the callback as the text null.
            if (methodName.equalsIgnoreCase("onPaymentSuccess")) {

                //Analytics call for success from gpay
                if (activityRef != null
                        && activityRef.get() != null
                        && !activityRef.get().isFinishing()
                        && !activityRef.get().isDestroyed()) {
                    // The merchant key and transaction id are read from the config's post data
                    // under the names key and txnId, and sent with the event name for this
                    // outcome.
                    analytics.log(
                            UpiUtils.getLogMessage(activityRef.get().getApplicationContext(),
                                    "trxn_status_upi_sdk",
                                    "success_transaction_upi_sdk_gpay",
                                    utils.getValueFromPostData(config.getPayuPostData(),
                                            "key"),
                                    utils.getValueFromPostData(config.getPayuPostData(),
                                            "txnId")));
                }

                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.onPaymentSuccess("" + args[0], "" + args[1]);
                }

            } else if (methodName.equalsIgnoreCase("onPaymentFailure")) {

                //Analytics call for failure from gpay
                if (activityRef != null && activityRef.get() != null
                        && !activityRef.get().isFinishing()
                        && !activityRef.get().isDestroyed()) {
                    analytics.log(
                            UpiUtils.getLogMessage(activityRef.get().getApplicationContext(),
                                    "trxn_status_upi_sdk",
                                    "failure_transaction_upi_sdk_gpay",
                                    utils.getValueFromPostData(config.getPayuPostData(),
                                            "key"),
                                    utils.getValueFromPostData(config.getPayuPostData(),
                                            "txnId")));
                }

                UpiLogger.log("Classname :" + getClass().getCanonicalName() + " PAYMENT_OPTION_FAILURE");

                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.onPaymentFailure("" + args[0], "" + args[1]);
                }
            } else if (methodName.equalsIgnoreCase("onPaymentInitialisationSuccess")) {

                UpiLogger.log("Class Name: " + getClass().getCanonicalName() + "ispaymentoption available init sucess upidk GpayWrapper");
                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.isPaymentOptionAvailable(true, PaymentOption.TEZ);
                }

                // Records Google Pay as available in the shared state whether or not a callback is
                // set. The initialisation failure branch removes it again.
                UpiSdkState.SINGLETON.availablePaymentOptions.add(PaymentOption.TEZ.getPaymentName());

            } else if (methodName.equalsIgnoreCase("onPaymentInitialisationFailure")) {

                UpiLogger.log("Class Name: " + getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE upidk GpayWrapper cbListerenr " + merchantCallback);
                // args[0] is read here, so the module must pass at least one argument with this
                // event.
                UpiLogger.log("Class Name: " + getClass().getCanonicalName() + "Value " + args[0]);
                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.isPaymentOptionAvailable(false, PaymentOption.TEZ.getPaymentName());
                }

                // Removing a name that was never added leaves the shared list unchanged.
                UpiSdkState.SINGLETON.availablePaymentOptions.remove(PaymentOption.TEZ.getPaymentName());
            }  else if (methodName.equalsIgnoreCase("onGpayErrorReceived")) {

                UpiLogger.log("Class Name: " + getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE upidk GpayWrapper cbListerenr " + merchantCallback);
                UpiLogger.log("Class Name: " + getClass().getCanonicalName() + "Value " + args[0]);
                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    // The first argument is cast to Integer, so the module must pass a boxed
                    // integer error code; any other type makes the cast throw out of invoke.
                    callback.onUpiErrorReceived((Integer) args[0],"" + args[1]);
                }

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
            // Null is returned for every call, so each listener method the module calls through
            // this handler must return void or an object type.
            return null;
        }
    };
}
