/*
 * Builds the form in onCreateView: the fields are filled from session keys, the stored date of
 * birth is parsed into calendar, and listeners are attached for the date field and submit.
 * calendar and isDateSelected are the shared date state. The date listeners receive this fragment,
 * and onSuccess writes dob back only while isDateSelected is true. The session is updated only
 * after the server reports success, so a rejected update leaves the stored profile unchanged.
 */
package com.landelia.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.landelia.app.R;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;
import com.landelia.app.sessions.SessionManager;
import com.pelsalin.videocryptsdk.TaggedClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The profile form: name, email, phone, date of birth (picked in a DatePickerDialog) and gender,
 * filled from the session. Submit checks the form and sends it to the server (TaggedClickListener);
 * an accepted update is kept in the session.
 */
public class DatePickerFragment extends Fragment implements ResponseCallback {

    /**
     * The format dob is stored in within the session. The form shows the same date as dd-MM-yyyy.
     */
    public static final String DOB_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public Context context;
    public SessionManager preferences;
    public RequestManager requestManager;
    public EditText nameEditText, emailEditText, phoneEditText;
    public RadioButton maleRadioButton, femaleRadioButton;
    /**
     * Starts at the current moment and keeps that date when no stored dob can be parsed.
     */
    public Calendar calendar = Calendar.getInstance();
    /**
     * While false, an accepted update leaves the stored dob untouched.
     */
    public Boolean isDateSelected = Boolean.FALSE;
    public TextView dateText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // requireActivity throws if the fragment is not attached; onCreateView runs while it is
        // attached.
        context = requireActivity();
        preferences = new SessionManager(context);
        requestManager = new RequestManager(context, this);
        nameEditText = view.findViewById(R.id.input_name_text);
        emailEditText = view.findViewById(R.id.input_email_text);
        phoneEditText = view.findViewById(R.id.input_phone_text);
        dateText = view.findViewById(R.id.input_dob_text);
        maleRadioButton = view.findViewById(R.id.radio_male);
        femaleRadioButton = view.findViewById(R.id.radio_female);

        nameEditText.setText(preferences.getString("name"));
        emailEditText.setText(preferences.getString("email"));
        phoneEditText.setText(preferences.getString("phone"));
        try {
            // If the stored value cannot be parsed, calendar keeps the current date and the date
            // field keeps its layout text.
            calendar.setTime(new SimpleDateFormat(DOB_FORMAT, Locale.US).parse(preferences.getString("dob")));
            dateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime()));
        } catch (ParseException e) {
            // no date of birth stored yet
        }
        // Zeroes hour, minute and second but keeps the date, so 14:35:12 becomes 00:00:00 of the
        // same day. Milliseconds are not changed by this call.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        dateText.setOnClickListener(new DatePickerClickListener(this, new DateSetListener(this)));
        view.findViewById(R.id.btn_submit).setOnClickListener(new TaggedClickListener(this));
        return view;
    }

    @Override
    public void onSuccess(Object tag, JSONObject response) {
        try {
            JSONObject reply = response.getJSONArray("ALL_IN_ONE_VIDEO").getJSONObject(0);
            if (reply.getInt("success") == 1) {
                // The saved values are the trimmed field texts at the time the reply arrives, not
                // a copy taken when submit was pressed.
                preferences.editor.putString("name", nameEditText.getText().toString().trim());
                preferences.editor.putString("email", emailEditText.getText().toString().trim());
                preferences.editor.putString("phone", phoneEditText.getText().toString().trim());
                if (isDateSelected) {
                    preferences.editor.putString("dob", new SimpleDateFormat(DOB_FORMAT, Locale.US).format(calendar.getTime()));
                }
                preferences.editor.commit();
            }
            // The server's message is shown whether or not the update was accepted.
            Toast.makeText(context, reply.getString("msg"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            onFailure(tag, e);
        }
    }

    @Override
    public void onFailure(Object tag, Throwable error) {
        // A reply that arrives after the fragment has left its activity is dropped, because
        // getString needs an attached fragment.
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(context, getString(R.string.no_data), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }
}
