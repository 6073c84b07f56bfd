/*
 * Opens the details screen for fixture videos and follows it into playback, the speed menu,
 * related videos and the premium purchase path. open() sets the static selected video id before
 * launching, because the intent carries no id. It then waits until the screen's video field is
 * filled. Video 1 is free and in the Action category; video 2 is premium at 49 and needs a
 * signed-in user with a plan or a purchase.
 */
package com.landelia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.exoplayer2.Player;
import com.landelia.app.AppHost;
import com.landelia.app.R;
import com.landelia.app.TestServer;
import com.landelia.app.activities.payment.RazorPayActivity;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A video's details, its playback and the premium gate. */
@RunWith(RobolectricTestRunner.class)
public class TrailerDetailsTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private ActivityTrailerDetails open(String videoId) throws InterruptedException {
        ApiConstants.selectedVideoId = videoId;
        ActivityTrailerDetails details = (ActivityTrailerDetails) host.launch(new Intent(RuntimeEnvironment.getApplication(), ActivityTrailerDetails.class));
        // A set video field is the sign that the server's reply has been applied; the lambda needs
        // details to be effectively final, hence the local.
        host.runUntil(() -> details.video != null);
        return details;
    }

    @Test
    public void freeVideoPlaysAtTheChosenSpeedAndLinksItsCategory() throws Exception {
        ActivityTrailerDetails details = open("1");
        assertEquals("Harbour Chase", details.titleText.getText().toString());
        assertEquals("15.4K", details.viewsText.getText().toString());
        // A free video hides its price label.
        assertEquals(View.GONE, details.priceText.getVisibility());

        details.playButton.performClick();
        host.run(100);
        PlayerActivity player = host.top(PlayerActivity.class);
        // The player receives the full stream address, BASE_URL plus the file path, in its
        // EXTRA_URL extra.
        assertEquals(ApiConstants.BASE_URL + "media/movie.wav", player.getIntent().getStringExtra(PlayerActivity.EXTRA_URL));
        // the 2 s file is loaded and played (to its end, on the host's fast clock)
        host.runUntil(() -> player.player.getPlaybackState() == Player.STATE_ENDED);
        // A duration of 2000 ms confirms that the 2 s file was really decoded, and no player error
        // was recorded.
        assertEquals(2000, player.player.getDuration());
        assertNull(player.player.getPlayerError());

        // The PopupMenu is built only to obtain a MenuItem titled 1.5x; the listener is called
        // directly and the menu is never shown.
        PopupMenu menu = new PopupMenu(player, player.speedText);
        new PlayerSpeedMenuListener(player).onMenuItemClick(menu.getMenu().add("1.5x"));
        assertEquals(1.5f, player.player.getPlaybackParameters().speed, 0f);
        assertEquals("1.5x", player.speedText.getText().toString());

        // Finishing the player returns to the details screen, whose related list holds the one
        // other Action video.
        player.finish();
        host.run(100);
        assertEquals("the other Action video", 1, details.relatedVideos.size());
        // The list must be measured and laid out before findViewHolderForAdapterPosition can
        // return a holder; 320 by 200 leaves room for the first row.
        details.relatedRecyclerView.measure(0, 0);
        details.relatedRecyclerView.layout(0, 0, 320, 200);
        details.relatedRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.run(100);
        // Tapping a related video opens a new details screen on top, which loads its own video.
        ActivityTrailerDetails next = host.top(ActivityTrailerDetails.class);
        host.runUntil(() -> next.video != null);
        assertEquals("Night Relay", next.video.title);
    }

    @Test
    public void leavingAVideoPausesItAndItsWindowIsSecure() throws Exception {
        ActivityTrailerDetails details = open("1");
        // exo_play is the play control of the trailer player embedded in the details screen.
        View play = details.findViewById(R.id.exo_play);
        assertTrue(play.isShown());
        play.performClick();
        assertTrue(details.player.getPlayWhenReady());
        details.playButton.performClick();
        host.run(100);
        // Opening the full player must stop the trailer playing underneath it.
        assertFalse("the trailer stops under the player", details.player.getPlayWhenReady());

        PlayerActivity player = host.top(PlayerActivity.class);
        assertTrue(player.player.getPlayWhenReady());
        // Pausing and then stopping the top screen's controller is the lifecycle that pressing
        // Home gives an activity; the player must stop playing.
        host.stack.get(host.stack.size() - 1).controller.pause().stop(); // Home
        assertFalse(player.player.getPlayWhenReady());
        for (android.app.Activity screen : new android.app.Activity[] {details, player}) {
            // FLAG_SECURE is one bit among the window flags, so it is tested by masking, and it
            // must be set on both screens.
            assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        }
    }

    @Test
    public void premiumVideoNeedsAPlanOrAPurchase() throws Exception {
        ActivityTrailerDetails details = open("2");
        assertEquals("₹ 49", details.priceText.getText().toString());
        // A visitor gets no stream address at all, so there is nothing to play.
        assertEquals("no stream for a visitor", "", details.streamUrl);
        details.playButton.performClick();
        assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
        // A visitor gets only the toast and no purchase dialog.
        assertNull(ShadowDialog.getLatestDialog());

        TestServer.signIn(host, "asha@example.com", "asha1234");
        // The old screen loaded as a visitor, so it is closed and video 2 is opened again under
        // the signed-in account.
        details.finish();
        host.run(100);
        ActivityTrailerDetails signedIn = open("2");
        signedIn.playButton.performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertNull("nothing plays", host.top(PlayerActivity.class));

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> host.top(RazorPayActivity.class) != null);
        Intent payment = host.top().getIntent();
        // isFromSub false marks a single-video purchase; the default of true makes the check fail
        // if the extra is missing.
        assertFalse(payment.getBooleanExtra("isFromSub", true));
        // The video travels to the payment screen as Gson JSON under IndividualVideoKey.
        assertEquals("2", new Gson().fromJson(payment.getStringExtra("IndividualVideoKey"), VideoItem.class).videoId);
    }
}
