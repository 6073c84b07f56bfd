/*
 * Sends the trimmed email, URL-encoded and appended to the forgot-password address, as one GET
 * request, and reads the first entry of the reply's ALL_IN_ONE_VIDEO array. That entry's msg is
 * toasted, and only a success of 1 closes the screen. A reply without those keys goes to
 * onFailure, the same path as a failed request, which shows the generic no-data toast.
 */
package com.landelia.app.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landelia.app.R;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asks the server to send a password-reset link to the email entered; the server's message is
 * shown, and the screen closes once the request was accepted.
 */
public class ActivityForgotEmailPassword extends AppCompatActivity implements ResponseCallback {

    public EditText emailInput;
    public RequestManager apiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = findViewById(R.id.toolbar_videos);
        toolbar.setTitle(R.string.forgot_password);
        toolbar.setNavigationIcon(R.drawable.back_button_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        apiClient = new RequestManager(this, this);
        emailInput = findViewById(R.id.input_email_text);
        Button sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(v -> {
            // Only emptiness is checked, and only after trimming, so a field of spaces counts as
            // empty while any other text is sent as typed.
            String email = emailInput.getText().toString().trim();
            if (email.isEmpty()) {
                Toast.makeText(this, "Enter Valid Email ID", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                apiClient.get(ApiConstants.forgotPasswordUrl + URLEncoder.encode(email, "UTF-8"), ApiConstants.forgotPasswordUrl, true);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw new IllegalStateException(e);
            }
        });
    }

    @Override
    public void onSuccess(Object tag, JSONObject response) {
        try {
            JSONObject reply = response.getJSONArray("ALL_IN_ONE_VIDEO").getJSONObject(0);
            Toast.makeText(this, reply.getString("msg"), Toast.LENGTH_LONG).show();
            // The message is shown either way, so on any other value the screen stays open and the
            // user can correct the address and send again.
            if (reply.getInt("success") == 1) {
                finish();
            }
        } catch (JSONException e) {
            // A missing key or an empty array ends with the same generic toast as a network
            // failure.
            onFailure(tag, e);
        }
    }

    @Override
    public void onFailure(Object tag, Throwable error) {
        Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }
}
