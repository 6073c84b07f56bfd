/*
 * Builds one ExoPlayer on creation, loads the EXTRA_URL address and starts playback as soon as it
 * is ready, with EXTRA_TITLE shown as a label. The window is marked secure. The speed label opens
 * a popup of the ActivityTrailerDetails.SPEEDS labels, and PlayerSpeedMenuListener handles the
 * choice. onStop pauses the player and onDestroy releases it.
 */
package com.landelia.app.activities;

import android.os.Bundle;
import android.view.WindowManager;
import androidx.appcompat.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.landelia.app.R;

/**
 * Plays the video at the URL in EXTRA_URL, with a speed menu on the label at the top.
 */
public class PlayerActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "video_url";
    public static final String EXTRA_TITLE = "video_title";

    public SimpleExoPlayer player;
    public String selectedSpeed = "1x";
    public TextView speedText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_player);
        ((TextView) findViewById(R.id.text)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        PlayerView playerView = findViewById(R.id.player_view);
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // ActivityTrailerDetails opens this screen only with a non-empty stream URL in this extra.
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra(EXTRA_URL)));
        player.prepare();
        // Unlike the trailer player, this one starts playing by itself once it has buffered
        // enough.
        player.setPlayWhenReady(true);

        speedText = findViewById(R.id.speed_text);
        speedText.setText(selectedSpeed);
        speedText.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(this, v);
            for (String speed : ActivityTrailerDetails.SPEEDS) {
                menu.getMenu().add(speed);
            }
            menu.setOnMenuItemClickListener(new PlayerSpeedMenuListener(this));
            menu.show();
        });
    }

    @Override
    public void onStop() {
        // Pauses while hidden. Nothing sets play-when-ready again on return, so the user resumes
        // playback by hand.
        player.setPlayWhenReady(false);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
