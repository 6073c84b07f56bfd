/*
 * Connects the custom browser to a UPI SDK class that is loaded by name at runtime. loadUpiWrapper
 * builds that class through a constructor that takes upiHandler, so every callback the SDK makes
 * arrives in upiHandler.invoke as a method name plus an argument array. invoke matches the name
 * case-insensitively and logs transaction analytics when browserConfig is set. It then forwards
 * the event to the PayUCustomBrowserCallback held in merchantCallback. checkPaymentAvailability is the entry
 * point: it copies the callback from BrowserSingleton into merchantCallback, reloads the wrapper and asks it by
 * reflection whether a payment type is available.
 */
package com.payu.custombrowser.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.payu.upisdk.wrapper.PaymentOptionWrapper;
import com.payu.custombrowser.PackageListDialogFragment;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.bean.BrowserSingleton;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.payu.custombrowser.bean.CustomBrowserResultData;
import com.payu.custombrowser.util.BrowserUtil;
import com.payu.custombrowser.util.DebugLog;
import com.payu.custombrowser.util.PaymentOption;
import com.payu.payuanalytics.analytics.model.PayUAnalytics;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * CLASS TO MAKE UPI PAYMENT TRANSACTION
 */
public class UpiPaymentWrapper extends PaymentOptionWrapper {

    /**
     * Receives every callback from the loaded UPI wrapper. It never forwards a call to a real
     * target object, and it always returns null.
     */
    public InvocationHandler upiHandler;
    public BrowserUtil browserUtil;
    /**
     * Gates analytics logging. When this is non-null, activity, analytics and browserUtil are used
     * without checks, so all four must be set together.
     */
    public CustomBrowserConfig browserConfig;
    public Activity activity;
    public PayUAnalytics analytics;
    /**
     * Instance of com.payu.upisdk.UpiWrapper created by loadUpiWrapper. It is typed as Object
     * because the class is only known at runtime, and it stays null until a load succeeds.
     */
    public Object upiWrapper;

    public UpiPaymentWrapper() {
        super(4);
        upiHandler = new InvocationHandler() {
            @Override
            public Object invoke(Object o, Method method, Object[] objects) throws Throwable {

                // Names are compared with equalsIgnoreCase, and arguments are read from the
                // objects array by position. Every branch of this first chain checks merchantCallback for null
                // before calling it.
                if (method.getName().equalsIgnoreCase("onPaymentOptionSuccess")) {
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "   Success cb UpiWrapper " + objects[0]);
                    if (browserConfig != null) {
                        // The key and txnId values come from the merchant's post data, so each
                        // analytics event is tied to the transaction that produced it.
                        analytics.log(BrowserUtil.createAnalyticsData(activity.
                                getApplicationContext(), "trxn_status",
                                "success_transaction",
                                null, browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "key"),
                                browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "txnId"), null));

                    }
                    PayUCustomBrowserCallback cbUpi = (PayUCustomBrowserCallback) merchantCallback;
                    if (cbUpi != null) {
                        // "" + objects[0] turns the payload into a string and gives the text
                        // "null" for a null argument.
                        cbUpi.onPaymentSuccess("" + objects[0], null);
                    }
                } else if (method.getName().equalsIgnoreCase("onPaymentOptionFailure")) {
                    DebugLog.debug("Failure cb Upiwrapper " + objects[0]);
                    if (browserConfig != null) {
                        analytics.log(BrowserUtil.createAnalyticsData(activity.
                                getApplicationContext(), "trxn_status",
                                "failure_transaction",
                                null, browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "key"),
                                browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "txnId"), null));

                    }
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "CbListener " + merchantCallback);
                    PayUCustomBrowserCallback cbUpi = (PayUCustomBrowserCallback) merchantCallback;
                    if (cbUpi != null) {
                        cbUpi.onPaymentFailure("" + objects[0], null);
                    }
                } else if (method.getName().equalsIgnoreCase("onUpiErrorReceived")) {
                    DebugLog.debug("Failure cb Upiwrapper " + objects[0]);
                    if (browserConfig != null) {
                        analytics.log(BrowserUtil.createAnalyticsData(activity.
                                getApplicationContext(), "trxn_status",
                                "failure_transaction",
                                null, browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "key"),
                                browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "txnId"), null));

                    }
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "CbListener " + merchantCallback);
                    PayUCustomBrowserCallback cbUpi = (PayUCustomBrowserCallback) merchantCallback;
                    if (cbUpi != null) {
                        // objects[0] must be an Integer error code and objects[1] the message; any
                        // other type makes the cast throw out of invoke.
                        cbUpi.onCBErrorReceived((Integer) objects[0], "" + objects[1]);
                    }
                } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationSuccess")) {
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "Payment Option cbInit Success");
                    CustomBrowserResultData customBrowserResultData = new CustomBrowserResultData();
                    // Initialisation success is always reported as PHONEPE, whatever arguments
                    // arrive.
                    customBrowserResultData.setPaymentOption(PaymentOption.PHONEPE);
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "paymentoptioninitsuccess  type>> " + customBrowserResultData.getPaymentOption());
                    customBrowserResultData.setPaymentOptionAvailable(true);
                    BrowserSingleton.SINGLETON.setPaymentOption(PaymentOption.PHONEPE);
                    PayUCustomBrowserCallback isAvaCbUpi = (PayUCustomBrowserCallback) merchantCallback;
                    if (isAvaCbUpi != null) {
                        isAvaCbUpi.isPaymentOptionAvailable(customBrowserResultData);
                    }
                } else if (method.getName().equalsIgnoreCase("isPaymentOptionAvailable")) {
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "Payment Option isPaymentOptionAvailable cb");
                    CustomBrowserResultData customBrowserResultData = new CustomBrowserResultData();
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "paymentoption available cb type>> " + objects[1] + (Boolean) objects[0]);
                    // Expects objects[0] to be the Boolean availability and objects[1] the type
                    // label. Labels are compared exactly and case-sensitively: "PPINTENT" maps to
                    // PHONEPE, "SAMPAY" to SAMSUNGPAY and "Tez" to TEZ. Only an available option is
                    // stored in the singleton; any other label sets no option.
                    if (objects[1].toString().equals("PPINTENT")) {
                        customBrowserResultData.setPaymentOption(PaymentOption.PHONEPE);
                    } else if (objects[1].toString().equals("SAMPAY")) {
                        customBrowserResultData.setPaymentOption(PaymentOption.SAMSUNGPAY);
                    } else if(objects[1].toString().equals("Tez")) {
                        customBrowserResultData.setPaymentOption(PaymentOption.TEZ);
                    }
                    customBrowserResultData.setPaymentOptionAvailable((Boolean) objects[0]);
                    if ((Boolean) objects[0]) {
                        BrowserSingleton.SINGLETON.setPaymentOption(customBrowserResultData.getPaymentOption());
                    }
                    // The type label also serves as the error message, so a "SAMPAY" event reaches
                    // the callback with errorMessage "SAMPAY".
                    customBrowserResultData.setErrorMessage("" + objects[1]);
                    PayUCustomBrowserCallback eventCb = (PayUCustomBrowserCallback) merchantCallback;
                    if (eventCb != null) {
                        eventCb.isPaymentOptionAvailable(customBrowserResultData);
                    }
                }

                // This is a separate if, not part of the chain above, so it is checked after that
                // chain. The names handled above don't match here.
                if (method.getName().equalsIgnoreCase("onPaymentFailure")) {
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "onPayment Failure UpiWrapper Cb " + objects[0]);
                    if (browserConfig != null) {
                        analytics.log(BrowserUtil.createAnalyticsData(activity.
                                getApplicationContext(), "trxn_status",
                                "failure_transaction",
                                null, browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "key"),
                                browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "txnId"), null));

                    }
                    PayUCustomBrowserCallback eventCb = (PayUCustomBrowserCallback) merchantCallback;
                    if (eventCb != null) {
                        eventCb.onPaymentFailure("" + objects[0], "" + objects[1]);
                    }
                }

                // From here on, merchantCallback is cast and called without a null check, so these events need
                // a callback to have been set first, for example by checkPaymentAvailability.
                if (method.getName().equalsIgnoreCase("onPaymentSuccess")) {
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "onPayment Success UpiWrapper Cb " + objects[0]);
                    if (browserConfig != null) {
                        analytics.log(BrowserUtil.createAnalyticsData(activity.
                                getApplicationContext(), "trxn_status",
                                "success_transaction",
                                null, browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "key"),
                                browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "txnId"), null));

                    }
                    ((PayUCustomBrowserCallback) merchantCallback).onPaymentSuccess("" + objects[0], "" + objects[1]);
                } else if (method.getName().equalsIgnoreCase("onPaymentTerminate")) {
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "onPaymentTerminate UpiWrapper Cb " + "");
                    ((PayUCustomBrowserCallback) merchantCallback).onPaymentTerminate();
                } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationFailure")) {
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE type>> " + objects[1]);
                    CustomBrowserResultData customBrowserResultData = new CustomBrowserResultData();
                    if (objects[1] != null) {
                        // Matching is a lowercase substring search, tried in the order tez,
                        // ppintent, sampay. For example, "PPINTENT app missing" becomes "ppintent
                        // app missing" and maps to PHONEPE. A null or unmatched description sets
                        // no option, and a null description produces the error message "null".
                        String description = (String) objects[1];
                        DebugLog.debug("Check description " + description.toLowerCase());
                        if (description.toLowerCase().contains("tez")) {
                            customBrowserResultData.setPaymentOption(PaymentOption.TEZ);
                        } else if (description.toLowerCase().contains("ppintent")) {
                            customBrowserResultData.setPaymentOption(PaymentOption.PHONEPE);
                        } else if (description.toLowerCase().contains("sampay")) {
                            customBrowserResultData.setPaymentOption(PaymentOption.SAMSUNGPAY);
                        }
                    }
                    // Removes the failed option from BrowserSingleton, the counterpart of the
                    // setPaymentOption calls on the success paths.
                    BrowserSingleton.SINGLETON.removePaymentOption(customBrowserResultData.getPaymentOption());
                    customBrowserResultData.setPaymentOptionAvailable(false);
                    customBrowserResultData.setErrorMessage("" + objects[1]);
                    ((PayUCustomBrowserCallback) merchantCallback).isPaymentOptionAvailable(customBrowserResultData);
                } else if (method.getName().equalsIgnoreCase("onVpaEntered")) {
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "Check Validilty upiwrapper cb");
                    // The fragment lets the callback answer through verifyVpa, which builds its
                    // own UpiPaymentWrapper. That instance has no browserConfig, so events it
                    // triggers skip analytics logging.
                    PackageListDialogFragment packageListDialogFragment = new PackageListDialogFragment();
                    ((PayUCustomBrowserCallback) merchantCallback).onVpaEntered("" + objects[0], packageListDialogFragment);
                } else if (method.getName().equalsIgnoreCase("onBackApprove")) {
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "On Back Approve");
                    if (browserConfig != null) {
                        analytics.log(BrowserUtil.createAnalyticsData(activity.
                                getApplicationContext(), "user_input", "back_button_ok",
                                null, browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "key"),
                                browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "txnId"), null));
                    }
                    ((PayUCustomBrowserCallback) merchantCallback).onBackApprove();
                } else if (method.getName().equalsIgnoreCase("onBackDismiss")) {
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "On Back Dismiss");
                    if (browserConfig != null) {
                        analytics.log(BrowserUtil.createAnalyticsData(activity.
                                getApplicationContext(), "user_input", "back_button_cancel",
                                null, browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "key"),
                                browserUtil.getPostDataValue(browserConfig.getPayuPostData(), "txnId"), null));
                    }
                    ((PayUCustomBrowserCallback) merchantCallback).onBackDismiss();
                } else if (method.getName().equalsIgnoreCase("onBackButton")) {
                    DebugLog.debug("Class Name: " + this.getClass().getCanonicalName() + "On Back Button");
                    ((PayUCustomBrowserCallback) merchantCallback).onBackButton((AlertDialog.Builder) objects[0]);
                }
                // Every name, matched or not, gets null back, which fits callbacks declared void.
                return null;
            }
        };

    }


    /**
     * DYNAMICALY LOAD UPI WRAPPER CLASS
     */
    public final void loadUpiWrapper() {
        try {
            // The class is loaded by name through this class's own loader, so it only has to be
            // present at runtime. If it is absent, loadClass throws and upiWrapper keeps its
            // previous value.
            Class<?> UpiWrapperHandler = UpiPaymentWrapper.class.getClassLoader().loadClass("com.payu.upisdk.UpiWrapper");
            // The SDK class must declare a constructor that takes exactly one InvocationHandler.
            // setAccessible lets that constructor be called even when it is not public.
            Constructor<?> handler = UpiWrapperHandler.getDeclaredConstructor(InvocationHandler.class);
            handler.setAccessible(true);
            // Passing upiHandler is what routes every SDK event back into invoke above, and from
            // there to merchantCallback.
            upiWrapper = handler.newInstance(upiHandler);
            DebugLog.debug("Class Name: " + UpiPaymentWrapper.class.getCanonicalName() + "UpiWrapper Initiated");
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers have to cope with upiWrapper still
            // being null.
            DebugLog.debug("Class Name: " + UpiPaymentWrapper.class.getCanonicalName() + "Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * CHECKS FOR AVAILABILITY OF PAYMENT OPTION.
     */
    public void checkPaymentAvailability(Context activity, String mKey, String mTxnId, String mMerchantId, String paymentType) {
        DebugLog.debug("paymentType " + paymentType);
        BrowserSingleton browserSingleton = BrowserSingleton.SINGLETON;
        if (browserSingleton.getPayuCustomBrowserCallback() != null) {
            // The callback is refreshed from the singleton before loading, so the handler reports
            // to the latest listener. When the singleton holds none, merchantCallback keeps its earlier value.
            merchantCallback = browserSingleton.getPayuCustomBrowserCallback();
        }
        try {
            // Called every time, so each availability check replaces any earlier upiWrapper with a
            // new instance.
            loadUpiWrapper();
            // If loading failed, upiWrapper is null, getClass throws, and the catch below reports
            // the option as not available.
            Method methodToAvail = upiWrapper.getClass().getMethod("checkForPaymentAvailability", Context.class, String.class, String.class, String.class, String.class);
            // Arguments go in this method's own order, which the SDK method's five-parameter
            // signature shares: context, key, txn id, merchant id, payment type.
            methodToAvail.invoke(upiWrapper, activity, mKey, mTxnId, mMerchantId, paymentType);
        } catch (Exception e) {
            DebugLog.debug("Class Name: " + UpiPaymentWrapper.class.getCanonicalName() + " Exception catch " + e.getMessage());
            e.printStackTrace();
            CustomBrowserResultData customBrowserResultData = new CustomBrowserResultData();
            customBrowserResultData.setPaymentOptionAvailable(false);
            customBrowserResultData.setErrorMessage(paymentType);
            if (merchantCallback != null) {
                ((PayUCustomBrowserCallback) merchantCallback).isPaymentOptionAvailable(customBrowserResultData);
            }
        }
    }
}
