package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.landelia.app.AppHost;
import com.landelia.app.TestServer;
import com.landelia.app.retrofit.ApiConstants;
import com.pelsalin.videocryptsdk.Ids;
import com.pelsalin.videocryptsdk.TrackSelectionFragment;
import com.pelsalin.videocryptsdk.network.RetrofitClientInstance;
import com.pelsalin.videocryptsdk.network.VideoLinkApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of the video crypt SDK (README): a video link from the video-link API, then a player of
 * a two-quality stream whose track-selection dialog picks the higher quality.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCryptExample {

    @Test
    public void run() throws Exception {
        TestServer.start();
        VideoLinkApi api = RetrofitClientInstance.retrofit.create(VideoLinkApi.class);
        // execute() runs the call synchronously, and body().string() reads the whole response as
        // text.
        System.out.println("Video link: " + api.requestVideoLink("device-1", "1.0", "Pixel", "1", "Harbour Chase").execute().body().string());

        AppHost.addVideoDecoder();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DefaultTrackSelector selector = new DefaultTrackSelector(host);
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(host).setTrackSelector(selector).build();
        player.setMediaItem(MediaItem.fromUri(ApiConstants.BASE_URL + "media/dash/multi.mpd"));
        player.prepare();
        // Waits until track info is mapped; before then the dialog would have no tracks to list.
        TestServer.await(() -> selector.getCurrentMappedTrackInfo() != null);

        TrackSelectionFragment dialog = TrackSelectionFragment.newInstance(selector, d -> System.out.println("Track dialog closed"));
        dialog.show(host.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        TrackSelectionView tracks = AppHost.find(dialog.getView(), TrackSelectionView.class);
        CheckedTextView last = null;
        // Scans the children of the TrackSelectionView and keeps the last CheckedTextView,
        // printing each option's text on the way.
        for (int i = 0; i < tracks.getChildCount(); i++) {
            if (tracks.getChildAt(i) instanceof CheckedTextView) {
                last = (CheckedTextView) tracks.getChildAt(i);
                System.out.println("Track option: " + last.getText());
            }
        }
        // Clicking an option only marks it in the dialog; the OK click that follows applies it to
        // the selector, after the main looper runs.
        last.performClick();
        dialog.getView().findViewById(Ids.track_selection_dialog_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the renderer index from the dialog's first tab and reads that renderer's override;
        // tracks[0] is the index of the chosen track in its group.
        int renderer = dialog.tabFragments.keyAt(0);
        System.out.println("Applied: " + selector.getParameters().getSelectionOverride(renderer,
                selector.getCurrentMappedTrackInfo().getTrackGroups(renderer)).tracks[0] + " (the second track)");
        player.release();
    }
}
