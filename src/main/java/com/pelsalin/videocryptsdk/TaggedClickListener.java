/*
 * Turns one click callback into whichever action suits the object it wraps. Each constructor fixes
 * an integer kind beside a target, and onClick switches on that kind, casts the target back and
 * acts on it. The actions are: confirming the track-selection dialog, going back or calling into
 * payment screens, checking and sending a profile form, forwarding a Facebook button click after
 * logging an event, cancelling a login dialog, and calling a widget. Nothing changes after
 * construction, so each instance always does the same thing.
 */
package com.pelsalin.videocryptsdk;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.landelia.app.activities.payment.OneUpiActivity;
import com.landelia.app.activities.payment.PaymentActivity;
import com.landelia.app.activities.payment.RazorPayActivity;
import com.landelia.app.fragment.DatePickerFragment;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.facebook.FacebookButtonBase;
import com.facebook.d0;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

/* Click listener that dispatches on kind to the handling of the wrapped target. */
public final class TaggedClickListener implements View.OnClickListener {
    /**
     * Only the constructors set this, to a value from 0 to 7. The target's runtime type must match
     * it, because each branch casts target without checking and a mismatch throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                TrackSelectionFragment trackSelectionFragment = (TrackSelectionFragment) this.target;
                // -1 is DialogInterface.BUTTON_POSITIVE, so the fragment's positive listener runs
                // as if the dialog's OK button were pressed, and only then is P(false, false)
                // called.
                trackSelectionFragment.positiveListener.onClick(trackSelectionFragment.E0, -1);
                trackSelectionFragment.P(false, false);
                return;
            case 1:
                ComponentActivity oneUpiActivity = (OneUpiActivity) this.target;
                kotlin.reflect.f<Object>[] oneUpiDelegates = OneUpiActivity.propertyDelegates;
                oneUpiActivity.z.b();
                return;
            case 2:
                ComponentActivity paymentActivity = (PaymentActivity) this.target;
                int i = PaymentActivity.DEFAULT_CODE;
                paymentActivity.onBackPressed();
                return;
            case 3:
                ComponentActivity razorPayActivity = (RazorPayActivity) this.target;
                kotlin.reflect.f<Object>[] razorPayDelegates = RazorPayActivity.propertyDelegates;
                razorPayActivity.z.b();
                return;
            case 4:
                DatePickerFragment fragment = (DatePickerFragment) this.target;
                Boolean valid;
                // The checks run in order and only the first failure shows a toast. The toast
                // duration 0 is Toast.LENGTH_SHORT, and valid stays FALSE so no request is sent.
                if (fragment.nameEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(fragment.context, "Please Enter Name", 0).show();
                    valid = Boolean.FALSE;
                } else if (fragment.nameEditText.getText().toString().trim().length() < 3) {
                    Toast.makeText(fragment.context, "Please Enter Valid Name", 0).show();
                    valid = Boolean.FALSE;
                } else if (fragment.emailEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(fragment.context, "Please Enter Email Id", 0).show();
                    valid = Boolean.FALSE;
                } else if (!fragment.maleRadioButton.isChecked() && !fragment.femaleRadioButton.isChecked()) {
                    Toast.makeText(fragment.context, "Please Select Gender", 0).show();
                    valid = Boolean.FALSE;
                } else {
                    valid = Boolean.TRUE;
                }
                if (valid) {
                    String name = fragment.nameEditText.getText().toString().trim();
                    String email = fragment.emailEditText.getText().toString().trim();
                    fragment.dobEditText.getText().toString();
                    String phone = fragment.phoneEditText.getText().toString().trim();
                    // A date picked in this session is formatted as, for example, "1990-05-01
                    // 00:00:00". If none was picked, the value stored under "dob" in preferences
                    // is sent instead.
                    String dob = fragment.dobSelected.booleanValue()
                            ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(fragment.dobCalendar.getTime())
                            : fragment.preferences.getString("dob");
                    String gender = fragment.maleRadioButton.isChecked() ? "male" : "female";
                    // An empty phone is allowed. Any other value must be exactly 10 characters
                    // long, and only the length is checked, not whether the characters are digits.
                    if (!phone.isEmpty() && phone.length() != 10) {
                        Toast.makeText(fragment.context, "Phone number should be of 10 digits", 0).show();
                        return;
                    }
                    RequestManager requestManager = fragment.requestManager;
                    String url = ApiConstants.UPDATE_PROFILE;
                    // Every user-typed value is URL-encoded, so a name " Ann Lee " is sent as
                    // "Ann+Lee". Gender is not encoded because it can only be "male" or "female".
                    // The user_id from preferences goes directly after the UPDATE_PROFILE prefix.
                    requestManager.makeRequest(url + fragment.preferences.getString("user_id") + "&name=" + encodeQueryValue(name) + "&email=" + encodeQueryValue(email) + "&phone=" + encodeQueryValue(phone) + "&dob=" + encodeQueryValue(dob) + "&gender=" + gender, url, true);
                }
                return;
            case 5:
                FacebookButtonBase button = (FacebookButtonBase) this.target;
                int i2 = FacebookButtonBase.B;
                Context context = button.getContext();
                com.facebook.appevents.m logger = new com.facebook.appevents.m(context, null, null);
                String eventName = button.c_3;
                d0 sdk = d0.a_4;
                // The click is logged under the button's c_3 name only when d0.c() returns true.
                // The forwarding below happens either way.
                if (d0.c()) {
                    logger.c(eventName, null, null);
                }
                // e_3 takes precedence over d_3. If both are null, the click is logged but goes
                // nowhere else.
                if (button.e_3 != null) {
                    button.e_3.onClick(view);
                    return;
                }
                View.OnClickListener onClickListener = button.d_3;
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                    return;
                }
                return;
            case 6:
                com.facebook.login.g loginDialog = (com.facebook.login.g) this.target;
                com.facebook.login.g.a companion = com.facebook.login.g.U0;
                loginDialog.onCancel();
                return;
            // This handles kind 7, and it also catches any other kind value.
            default:
                ((com.facebook.login.widget.c) this.target).a();
                return;
        }
    }

    /**
     * A null value comes back as null. UTF-8 is a charset every Java platform must support, so the
     * IllegalStateException is not expected to be thrown.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each constructor pairs one target type with one fixed kind. This is the only way the
     * kind-to-type match that onClick relies on gets set up.
     */
    public TaggedClickListener(TrackSelectionFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    public TaggedClickListener(OneUpiActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    public TaggedClickListener(PaymentActivity activity) {
        this.kind = 2;
        this.target = activity;
    }

    public TaggedClickListener(RazorPayActivity activity) {
        this.kind = 3;
        this.target = activity;
    }

    public TaggedClickListener(DatePickerFragment fragment) {
        this.kind = 4;
        this.target = fragment;
    }

    public TaggedClickListener(FacebookButtonBase button) {
        this.kind = 5;
        this.target = button;
    }

    public TaggedClickListener(com.facebook.login.g dialog) {
        this.kind = 6;
        this.target = dialog;
    }

    public TaggedClickListener(com.facebook.login.widget.c widget) {
        this.kind = 7;
        this.target = widget;
    }
}
