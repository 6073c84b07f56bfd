/*
 * Connects the UPI SDK to an optional Samsung Pay module that is loaded by class name and driven
 * through reflection. The overridden checkAvailability takes the shared callback into merchantCallback, builds the module
 * around the handler field and calls checkSamsungPayAvailability. Answers arrive in the handler,
 * which forwards them to merchantCallback. On a successful initialisation the handler also registers this
 * wrapper and Samsung Pay in UpiSdkState. No analytics are logged here.
 */
package com.payu.upisdk.wrapper;

import android.content.Context;

import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.UpiSdkState;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.util.UpiLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class SamsungPayWrapper extends PaymentOptionWrapper {

    /**
     * Module object, replaced on every call to checkAvailability once loading succeeds.
     */
    public Object wrapperInstance;

    public SamsungPayWrapper() {
        super(5);
    }

    /**
     * Unlike the other wrappers, loading and the availability call happen in one try block, so a
     * failure at any step is logged and reported to the callback as Samsung Pay not available.
     */
    @Override
    public void checkAvailability(Context context, String paymentOptionHash, String merchantKey, String userCredentials) {
		
		PayUUPICallback cbldk = UpiSdkState.SINGLETON.payUUpiCallback;

        // merchantCallback changes only when the shared state holds a callback.
        if (cbldk != null) {
            merchantCallback = cbldk;
        }
        try {

            ClassLoader classLoader = SamsungPayWrapper.class.getClassLoader();
            Class<?> wrapperCls = classLoader
                    .loadClass("com.payu.samsungpay.SamsungWrapper");

            Constructor<?> wrapperConst = wrapperCls.getDeclaredConstructor(InvocationHandler.class);
            wrapperConst.setAccessible(true);

            this.wrapperInstance = wrapperConst.newInstance(handler);

            // Parameter order here puts Context last: String, String, String, Context. The invoke
            // below must match it.
            Method method = wrapperInstance
                    .getClass()
                    .getMethod("checkSamsungPayAvailability", String.class, String.class, String.class, Context.class);

            method.invoke(wrapperInstance, paymentOptionHash, merchantKey, userCredentials, context);

        } catch (Exception e) {
            UpiLogger.log("Class Name: " + SamsungPayWrapper.class.getCanonicalName() + "Sampay ca exception "+e.getMessage());
            e.printStackTrace();
            PayUUPICallback callback = (PayUUPICallback) merchantCallback;
            if (callback != null) {
                callback.isPaymentOptionAvailable(false, PaymentOption.SAMSUNGPAY);
            }
        }
    }

    /**
     * Matches the module's listener calls by case-insensitive name and ignores unlisted ones,
     * returning null for each call.
     */
    public final InvocationHandler handler = new InvocationHandler() {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            if (methodName.equalsIgnoreCase("onSamsungPaySuccess")) {
                UpiLogger.log("Class Name: " + getClass().getCanonicalName() + "Sampay PAYMENT_OPTION_SUCCESS");
                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    // Only args[0] is used on success and failure, and the second value passed to
                    // the callback is always null.
                    callback.onPaymentSuccess("" + args[0], null);
                }
            } else if (methodName.equalsIgnoreCase("onSamsungPayFailure")) {
                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.onPaymentFailure("" + args[0], null);
                }
            } else if (methodName.equalsIgnoreCase("onSamsungPayInitialisationSuccess")) {

                UpiLogger.log("Class Name: " + getClass().getCanonicalName() + "Sampay ispaymentoption available init sucess upidk samsung");
                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    // Samsung Pay is added to the shared list only when a callback is set at this
                    // moment.
                    UpiSdkState.SINGLETON.availablePaymentOptions.add(PaymentOption.SAMSUNGPAY.getPaymentName());
                }
                // Stores this wrapper in the shared state as its payment option wrapper, only
                // after a successful initialisation.
                UpiSdkState.SINGLETON.paymentOptionWrapper = SamsungPayWrapper.this;
                callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.isPaymentOptionAvailable(true, PaymentOption.SAMSUNGPAY);
                }

            } else if (methodName.equalsIgnoreCase("onSamsungPayInitialisationFailure")) {

                // Reads args[0] and args[1], so the module must pass two arguments with this
                // event.
                UpiLogger.log("Class Name: " + getClass().getCanonicalName() + "Sampay ispaymentoption available init failure upidk sam wrapper 0: " + args[0] + "  1:" + args[1]);
                PayUUPICallback callback = (PayUUPICallback) merchantCallback;
                if (callback != null) {
                    callback.isPaymentOptionAvailable(false, PaymentOption.SAMSUNGPAY);
                }

                // Removing a name that is not present leaves the shared list unchanged.
                UpiSdkState.SINGLETON.availablePaymentOptions.remove(PaymentOption.SAMSUNGPAY.getPaymentName());

            }

            return null;
        }
    };

}
