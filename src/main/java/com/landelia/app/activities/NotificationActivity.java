/*
 * Requests the notices once on creation. When the reply arrives, it copies the ALL_IN_ONE_VIDEO
 * array into a list, sorts it by its date text with the latest first, and inflates one row per
 * notice into a plain LinearLayout. No adapter is used, so every reply adds rows below whatever
 * the layout already holds. Parse errors go to onFailure, which shows the generic no-data toast.
 */
package com.landelia.app.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landelia.app.R;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices the server has sent to the app's users, newest first: a title, a text and a date.
 */
public class NotificationActivity extends AppCompatActivity implements ResponseCallback {

    public LinearLayout listLayout;
    public TextView noText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = findViewById(R.id.toolbar_videos);
        toolbar.setTitle(R.string.menu_notification);
        toolbar.setNavigationIcon(R.drawable.back_button_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        listLayout = findViewById(R.id.list);
        noText = findViewById(R.id.txt_no);
        // The RequestManager is not stored. The notices URL doubles as the tag.
        new RequestManager(this, this).get(ApiConstants.notificationsUrl, ApiConstants.notificationsUrl, true);
    }

    @Override
    public void onSuccess(Object tag, JSONObject response) {
        try {
            JSONArray notices = response.getJSONArray("ALL_IN_ONE_VIDEO");
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < notices.length(); i++) {
                rows.add(notices.getJSONObject(i));
            }
            // Descending string comparison. It matches time order only when the date text puts the
            // year first and uses fixed-width fields. optString turns a missing date into an empty
            // string, which sorts last.
            rows.sort((first, second) -> second.optString("date").compareTo(first.optString("date")));
            for (JSONObject notice : rows) {
                // Inflated without attaching, so the row gets listLayout's layout params but is
                // added explicitly below.
                View row = LayoutInflater.from(this).inflate(R.layout.row_notification, listLayout, false);
                ((TextView) row.findViewById(R.id.title)).setText(notice.getString("title"));
                ((TextView) row.findViewById(R.id.text)).setText(notice.getString("msg"));
                ((TextView) row.findViewById(R.id.date)).setText(notice.getString("date"));
                listLayout.addView(row);
            }
            // If a row fails to parse, the rows before it stay in the layout and this label keeps
            // its earlier state.
            noText.setVisibility(notices.length() == 0 ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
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
