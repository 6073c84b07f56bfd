/*
 * Passes a VPA check on to the UPI wrapper that is loaded at runtime. UpiPaymentWrapper's handler
 * gives an instance of this class to the callback's onVpaEntered. verifyVpa then builds a fresh
 * UpiPaymentWrapper, gives it the callback held in BrowserSingleton, loads the wrapper and calls
 * its verifyVpa(String) by reflection.
 */
package com.payu.custombrowser;

import com.payu.custombrowser.bean.BrowserSingleton;
import com.payu.custombrowser.util.DebugLog;
import com.payu.custombrowser.wrapper.UpiPaymentWrapper;

import java.lang.reflect.Method;

public class PackageListDialogFragment {
    public void verifyVpa(String hash) {
        UpiPaymentWrapper upiPaymentWrapper = new UpiPaymentWrapper();
        try {
            DebugLog.debug("Class Name: " + UpiPaymentWrapper.class.getCanonicalName() + "verifyVpa called with Hash" + hash);
            BrowserSingleton browserSingleton = BrowserSingleton.SINGLETON;
            if (browserSingleton.getPayuCustomBrowserCallback() != null) {
                // The callback is copied only when the singleton holds one, so events raised by
                // this new wrapper go to the same listener as the rest of the payment flow.
                upiPaymentWrapper.merchantCallback = browserSingleton.getPayuCustomBrowserCallback();
            }
            if (upiPaymentWrapper.upiWrapper == null) {
                upiPaymentWrapper.loadUpiWrapper();
            }
            // The lookup needs a public verifyVpa that takes exactly one String. If loading
            // failed, upiWrapper is still null, so getClass() throws and control lands in the
            // catch below.
            Method method = upiPaymentWrapper.upiWrapper.getClass().getMethod("verifyVpa", String.class);
            method.invoke(upiPaymentWrapper.upiWrapper, hash);
        } catch (Exception e) {
            DebugLog.debug("Class Name: " + UpiPaymentWrapper.class.getCanonicalName() + "Exception make payment " + e.getMessage());
            DebugLog.debug("Class Name: " + UpiPaymentWrapper.class.getCanonicalName() + "Cause make payment " + e.getCause());
            e.printStackTrace();
        }
    }
}
