/*
 * Tests for the video SDK, run under Robolectric against a local test server that is restarted
 * before each test. The server answers the Retrofit video-link API. A JDK-made AES ciphertext
 * checks CryptoUtils.decryptAes. A DASH stream prepared in a real SimpleExoPlayer feeds
 * TrackSelectionFragment, which reads the tracks from a shared DefaultTrackSelector and writes an
 * override back to it. The last test builds TaggedClickListener around payment activities, a
 * Facebook button, a device-login dialog and a tooltip, and checks what one click does to each.
 */
package com.pelsalin.videocryptsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookButtonBase;
import com.facebook.login.DeviceAuthDialog;
import com.facebook.login.widget.ToolTipPopup;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.landelia.app.AppHost;
import com.landelia.app.TestServer;
import com.landelia.app.activities.payment.OneUpiActivity;
import com.landelia.app.activities.payment.PaymentActivity;
import com.landelia.app.activities.payment.RazorPayActivity;
import com.landelia.app.retrofit.ApiConstants;
import com.pelsalin.videocryptsdk.network.CryptoUtils;
import com.pelsalin.videocryptsdk.network.RetrofitClientInstance;
import com.pelsalin.videocryptsdk.network.VideoLinkApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The video crypt SDK: the video-link API, the AES decryption, the track dialog and the click listener kinds. */
@RunWith(RobolectricTestRunner.class)
public class VideoCryptSdkTest {

    @Before
    public void setUp() throws Exception {
        // This runs before every test, so each test's requests to ApiConstants.BASE_URL reach the
        // running server.
        TestServer.start();
    }

    @Test
    public void videoLinkComesFromTheStandInServer() throws Exception {
        VideoLinkApi api = RetrofitClientInstance.retrofit.create(VideoLinkApi.class);
        // execute() runs the call on the test thread and body().string() reads the raw JSON. The
        // two requests differ only in their last argument, and that is enough to turn a granted
        // link into a refusal.
        JSONObject free = new JSONObject(api.requestVideoLink("device-1", "1.0", "Pixel", "1", "Harbour Chase").execute().body().string());
        assertTrue(free.getBoolean("status"));
        // The expected link is built from BASE_URL, so the check holds on whatever host the server
        // runs.
        assertEquals(ApiConstants.BASE_URL + "media/movie.wav", free.getJSONObject("data").getString("link"));
        JSONObject premium = new JSONObject(api.requestVideoLink("device-1", "1.0", "Pixel", "1", "Night Relay").execute().body().string());
        assertFalse(premium.getBoolean("status"));
        assertEquals("This video needs a plan or a purchase", premium.getString("message"));
    }

    @Test
    public void decryptAesOpensWhatTheJdkEncrypted() throws Exception {
        // Key and IV are 16 ASCII characters each, so 16 bytes: an AES-128 key and one block of
        // IV.
        String key = "k3y-made-for-tst";
        String iv = "iv-made-for-test";
        // The URL is 32 bytes, exactly two AES blocks; NoPadding would refuse any length that is
        // not a multiple of 16.
        String plain = "http://127.0.0.1/media/movie.wav";
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        assertEquals(plain, CryptoUtils.decryptAes(encrypted, key, iv));
        // Appending ":ignored-part" must leave the result unchanged, so decryptAes decrypts only
        // the text before the first ':'.
        assertEquals("only the text before ':' is decrypted", plain, CryptoUtils.decryptAes(encrypted + ":" + "ignored-part", key, iv));
    }

    @Test
    public void trackDialogListsTheStreamsTracksAndAppliesOne() throws Exception {
        AppHost.addVideoDecoder();

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DefaultTrackSelector selector = new DefaultTrackSelector(host);
        // The player writes its track mapping into this selector, and the dialog later reads from
        // it and writes to it.
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(host).setTrackSelector(selector).build();
        player.setMediaItem(MediaItem.fromUri(ApiConstants.BASE_URL + "media/dash/multi.mpd"));
        player.prepare();
        // Without this wait the mapping is still null, which is the case the next test covers.
        TestServer.await(() -> selector.getCurrentMappedTrackInfo() != null);

        List<String> dismissed = new ArrayList<>();
        // Each dismissal adds one entry, so the final count shows OK closed the dialog exactly
        // once.
        TrackSelectionFragment dialog = TrackSelectionFragment.newInstance(selector, d -> dismissed.add("dismissed"));
        dialog.show(host.getSupportFragmentManager(), null);
        // Idling the main looper runs the pending fragment transaction, so dialog.getView() is no
        // longer null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TrackSelectionView view = AppHost.find(dialog.getView(), TrackSelectionView.class);
        List<CheckedTextView> rows = new ArrayList<>();
        // Only CheckedTextView children are track rows; any other child view is skipped.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof CheckedTextView) {
                rows.add((CheckedTextView) view.getChildAt(i));
            }
        }
        assertEquals("None, Auto and the stream's two video tracks", 4, rows.size());
        // Rows run None, Auto, then the tracks, so index 3 is the second video track.
        assertTrue(rows.get(3).getText().toString().startsWith("640 × 360"));

        rows.get(3).performClick();
        dialog.getView().findViewById(Ids.track_selection_dialog_ok_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first tab's key is taken as the renderer index, and its override is read back from
        // the selector's parameters.
        int renderer = dialog.tabFragments.keyAt(0);
        DefaultTrackSelector.SelectionOverride applied = selector.getParameters()
                .getSelectionOverride(renderer, selector.getCurrentMappedTrackInfo().getTrackGroups(renderer));
        assertNotNull(applied);
        // Row 3 minus the two rows None and Auto gives track index 1 in the group.
        assertEquals(1, applied.tracks[0]);
        assertEquals(1, dismissed.size());
        player.release();
    }

    @Test
    public void aTrackDialogOpenedBeforeTheTracksAreKnownClosesOnOk() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> dismissed = new ArrayList<>();
        // No player is attached to this selector, so it has no mapped track info and the dialog
        // opens with no tracks.
        TrackSelectionFragment dialog = TrackSelectionFragment.newInstance(new DefaultTrackSelector(host), d -> dismissed.add("dismissed"));
        dialog.show(host.getSupportFragmentManager(), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View ok = dialog.getView().findViewById(Ids.track_selection_dialog_ok_button);
        // OK must still be visible and clickable when there are no tracks.
        assertTrue(ok.isShown() && ok.isEnabled());
        ok.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, dismissed.size());
    }

    @Test
    public void taggedClickListenerKindsDoWhatTheirCaseDoes() throws Exception {
        AppHost host = new AppHost();
        // Each payment screen is launched with the same subscription extras, a JSON plan in
        // "subKey".
        for (Class<? extends android.app.Activity> screen : new Class[] {OneUpiActivity.class, PaymentActivity.class, RazorPayActivity.class}) {
            android.app.Activity activity = host.launch(new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("isFromSub", true).putExtra("subKey", "{\"planId\":\"1\",\"title\":\"Monthly\",\"price\":\"199\",\"days\":\"30\"}"));
            // The cast picks the constructor overload that matches each screen's class.
            TaggedClickListener back = screen == OneUpiActivity.class ? new TaggedClickListener((OneUpiActivity) activity)
                    : screen == PaymentActivity.class ? new TaggedClickListener((PaymentActivity) activity) : new TaggedClickListener((RazorPayActivity) activity);
            // These listeners are given a null view and still finish the activity.
            back.onClick(null);
            assertTrue(screen.getSimpleName() + " goes back", activity.isFinishing());
        }

        AppCompatActivity host2 = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        // The empty braces make an anonymous subclass.
        FacebookButtonBase button = new FacebookButtonBase(host2, null, "fb_login_button_did_tap") { };
        button.setOnClickListener(v -> clicks.add("external"));
        // The internal listener is not set yet for this first click.
        new TaggedClickListener(button).onClick(button);
        button.internalOnClickListener = v -> clicks.add("internal");
        new TaggedClickListener(button).onClick(button);
        // Between them, the two clicks must leave exactly "external" then "internal", with nothing
        // repeated.
        assertEquals("the SDK's own listener goes first", List.of("external", "internal"), clicks);

        DeviceAuthDialog deviceLogin = new DeviceAuthDialog();
        deviceLogin.show(host2.getSupportFragmentManager(), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The click cancels the dialog; idling again lets the dismissal remove the fragment.
        new TaggedClickListener(deviceLogin).onClick(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(deviceLogin.isCancelled());
        assertFalse(deviceLogin.isAdded());

        // The activity's content root serves as the tooltip's anchor.
        View anchor = host2.findViewById(android.R.id.content);
        ToolTipPopup tip = new ToolTipPopup("Sign in here", anchor);
        tip.show();
        assertTrue(tip.isShowing());
        new TaggedClickListener(tip).onClick(null);
        assertFalse(tip.isShowing());
        assertTrue(anchor instanceof ViewGroup);
    }
}
