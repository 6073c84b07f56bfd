/*
 * Hosts the profile form fragment in R.id.Container under a toolbar whose back arrow goes back.
 */
package com.landelia.app.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landelia.app.R;
import com.landelia.app.fragment.DatePickerFragment;

/**
 * The signed-in user's profile form, DatePickerFragment, under a toolbar.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar_videos);
        toolbar.setTitle(R.string.menu_profile);
        toolbar.setNavigationIcon(R.drawable.back_button_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Runs only on a fresh start. After a recreation the fragment manager restores the
        // existing form, and a second transaction would swap it for a new instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.Container, new DatePickerFragment()).commit();
        }
    }
}
