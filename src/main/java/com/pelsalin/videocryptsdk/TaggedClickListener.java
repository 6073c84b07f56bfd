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
import android.content.DialogInterface;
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
import com.facebook.FacebookSdk;
import com.facebook.appevents.InternalAppEventsLogger;
import com.facebook.login.DeviceAuthDialog;
import com.facebook.login.widget.ToolTipPopup;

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
                // The fragment's positive listener runs as if the dialog's OK button were pressed,
                // and only then is the dialog dismissed. A dialog made before the tracks were
                // known has none.
                if (trackSelectionFragment.positiveListener != null) {
                    trackSelectionFragment.positiveListener.onClick(trackSelectionFragment.getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
                trackSelectionFragment.dismiss();
                return;
            case 1:
                ComponentActivity oneUpiActivity = (OneUpiActivity) this.target;
                oneUpiActivity.onBackPressed();
                return;
            case 2:
                ComponentActivity paymentActivity = (PaymentActivity) this.target;
                paymentActivity.onBackPressed();
                return;
            case 3:
                ComponentActivity razorPayActivity = (RazorPayActivity) this.target;
                razorPayActivity.onBackPressed();
                return;
            case 4:
                DatePickerFragment fragment = (DatePickerFragment) this.target;
                Boolean valid;
                // The checks run in order and only the first failure shows a toast, and valid
                // stays FALSE so no request is sent.
                if (fragment.nameEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(fragment.context, "Please Enter Name", Toast.LENGTH_SHORT).show();
                    valid = Boolean.FALSE;
                } else if (fragment.nameEditText.getText().toString().trim().length() < 3) {
                    Toast.makeText(fragment.context, "Please Enter Valid Name", Toast.LENGTH_SHORT).show();
                    valid = Boolean.FALSE;
                } else if (fragment.emailEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(fragment.context, "Please Enter Email Id", Toast.LENGTH_SHORT).show();
                    valid = Boolean.FALSE;
                } else if (!fragment.maleRadioButton.isChecked() && !fragment.femaleRadioButton.isChecked()) {
                    Toast.makeText(fragment.context, "Please Select Gender", Toast.LENGTH_SHORT).show();
                    valid = Boolean.FALSE;
                } else {
                    valid = Boolean.TRUE;
                }
                if (valid) {
                    String name = fragment.nameEditText.getText().toString().trim();
                    String email = fragment.emailEditText.getText().toString().trim();
                    fragment.dateText.getText().toString();
                    String phone = fragment.phoneEditText.getText().toString().trim();
                    // A date picked in this session is formatted as, for example, "1990-05-01
                    // 00:00:00". If none was picked, the value stored under "dob" in preferences
                    // is sent instead.
                    String dob = fragment.isDateSelected.booleanValue()
                            ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(fragment.calendar.getTime())
                            : fragment.preferences.getString("dob");
                    String gender = fragment.maleRadioButton.isChecked() ? "male" : "female";
                    // An empty phone is allowed. Any other value must be exactly 10 characters
                    // long, and only the length is checked, not whether the characters are digits.
                    if (!phone.isEmpty() && phone.length() != 10) {
                        Toast.makeText(fragment.context, "Phone number should be of 10 digits", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    RequestManager requestManager = fragment.requestManager;
                    String url = ApiConstants.UPDATE_PROFILE;
                    // Every user-typed value is URL-encoded, so a name " Ann Lee " is sent as
                    // "Ann+Lee". Gender is not encoded because it can only be "male" or "female".
                    // The user_id from preferences goes directly after the UPDATE_PROFILE prefix.
                    requestManager.get(url + fragment.preferences.getString("user_id") + "&name=" + encodeQueryValue(name) + "&email=" + encodeQueryValue(email) + "&phone=" + encodeQueryValue(phone) + "&dob=" + encodeQueryValue(dob) + "&gender=" + gender, url, true);
                }
                return;
            case 5:
                FacebookButtonBase button = (FacebookButtonBase) this.target;
                Context context = button.getContext();
                InternalAppEventsLogger logger = new InternalAppEventsLogger(context, null, null);
                String eventName = button.analyticsButtonTappedEventName;
                // The click is logged under the button's event name only when automatic logging of
                // app events is on.
                // The forwarding below happens either way.
                if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                    logger.logEventImplicitly(eventName, null, null);
                }
                // The internal listener takes precedence over the external one. If both are null,
                // the click is logged but goes nowhere else.
                if (button.internalOnClickListener != null) {
                    button.internalOnClickListener.onClick(view);
                    return;
                }
                View.OnClickListener onClickListener = button.externalOnClickListener;
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                    return;
                }
                return;
            case 6:
                DeviceAuthDialog loginDialog = (DeviceAuthDialog) this.target;
                loginDialog.onCancel();
                return;
            // This handles kind 7, and it also catches any other kind value.
            default:
                ((ToolTipPopup) this.target).dismiss();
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

    public TaggedClickListener(DeviceAuthDialog dialog) {
        this.kind = 6;
        this.target = dialog;
    }

    public TaggedClickListener(ToolTipPopup widget) {
        this.kind = 7;
        this.target = widget;
    }
}
