/*
 * Details of the video whose id is in ApiConstants.selectedVideoId: its trailer, its facts, a favourite
 * button and the related videos of its category. Play opens the full video in PlayerActivity, but a
 * premium video ("premium" = "Y") plays only for a user whose plan is active or who bought it, and
 * only when the server hands out its stream. Otherwise a dialog offers to buy this one video (the
 * payment screen the server's gateway setting names, in single-video mode) or to subscribe.
 */
package com.landelia.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import androidx.appcompat.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.landelia.app.R;
import com.landelia.app.activities.payment.IndividualPayment;
import com.landelia.app.activities.payment.OneUpiActivity;
import com.landelia.app.activities.payment.OneUpiAndPaytmPaymentActivity;
import com.landelia.app.activities.payment.PaytmPaymentActivity;
import com.landelia.app.activities.payment.RazorPayActivity;
import com.landelia.app.activities.payment.RazorpayAndPaytmActivity;
import com.landelia.app.adapter.BaseFilterableAdapter;
import com.landelia.app.appcontroller.AppController;
import com.landelia.app.helper.CountFormatter;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;
import com.landelia.app.sessions.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityTrailerDetails extends AppCompatActivity implements ResponseCallback {

    /**
     * Menu labels in display order; PlayerActivity reuses this array for its own speed menu.
     */
    public static final String[] SPEEDS = {"0.5x", "1x", "1.5x", "2x"};

    /**
     * Null until the details reply arrives; play checks for null, so a tap before then does
     * nothing.
     */
    public VideoItem video;
    public boolean purchased;
    public boolean favourite;
    /**
     * Starts empty, so play treats the video as not streamable until showDetails stores the
     * server's stream_url.
     */
    public String streamUrl = "";
    /**
     * Given to the related-videos adapter; showDetails clears and refills this same list.
     */
    public ArrayList<VideoItem> relatedVideos = new ArrayList<>();

    public SimpleExoPlayer player;
    /**
     * Label of the current speed; it starts at 1x, which is the player's default rate.
     */
    public String selectedSpeed = "1x";
    public TextView speedText;
    public View overlayView;
    public GestureDetector gestureDetector;

    public TextView titleText, categoryText, timeText, viewsText, priceText, descriptionText;
    public ImageView thumbnailView;
    public Button playButton, favouriteButton;
    public RecyclerView relatedRecyclerView;
    public SessionManager session;
    public RequestManager apiClient;

    /** The related-videos row; each video opens its own details. */
    public class TrailerPlayHost extends BaseFilterableAdapter<VideoItem, RelatedViewHolder> {
        /**
         * Explicit reference to the outer activity, used as the context for inflating rows and
         * loading images.
         */
        public final ActivityTrailerDetails details = ActivityTrailerDetails.this;

        public TrailerPlayHost(List<VideoItem> videos) {
            super(ActivityTrailerDetails.this, videos);
        }

        @Override
        public RelatedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new RelatedViewHolder(LayoutInflater.from(details).inflate(R.layout.row_home_latest_item, parent, false));
        }

        @Override
        public void bindItem(RelatedViewHolder holder, int position, List<VideoItem> items) {
            VideoItem related = items.get(holder.getAdapterPosition());
            holder.titleText.setText(related.title);
            holder.timeText.setText(related.duration);
            // The badge shows only when premium equals Y, ignoring case.
            holder.premiumLayout.setVisibility(related.premium.equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            Glide.with(details).load(related.thumbnail).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(holder.thumbnailView);
            holder.itemView.setOnClickListener(new TrailerOpenClickListener(this, related));
        }
    }

    /**
     * Static because it needs nothing from the activity; it looks up the four views of a
     * row_home_latest_item row once.
     */
    public static class RelatedViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText, timeText;
        public final ImageView thumbnailView;
        public final View premiumLayout;

        public RelatedViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text);
            timeText = itemView.findViewById(R.id.text_time);
            thumbnailView = itemView.findViewById(R.id.image);
            premiumLayout = itemView.findViewById(R.id.premium);
        }
    }

    /** The purchase dialog's owner: nothing needs undoing when that dialog closes. */
    public class TrailerDetailsDismissHost {
        public final ActivityTrailerDetails details = ActivityTrailerDetails.this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots, screen recordings and non-secure
        // displays, which includes the trailer player.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_trailer_details);
        Toolbar toolbar = findViewById(R.id.toolbar_videos);
        toolbar.setNavigationIcon(R.drawable.back_button_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        session = new SessionManager(getApplicationContext());
        apiClient = new RequestManager(this, this);
        titleText = findViewById(R.id.text);
        categoryText = findViewById(R.id.text_category);
        timeText = findViewById(R.id.text_time);
        viewsText = findViewById(R.id.text_view);
        priceText = findViewById(R.id.text_price);
        descriptionText = findViewById(R.id.text_description);
        thumbnailView = findViewById(R.id.image);
        playButton = findViewById(R.id.btn_play);
        favouriteButton = findViewById(R.id.btn_favourite);
        overlayView = findViewById(R.id.overlay);
        speedText = findViewById(R.id.speed_text);
        relatedRecyclerView = findViewById(R.id.rv_related);
        // Related videos scroll sideways. The adapter wraps relatedVideos itself, so the refill in
        // showDetails shows up after its notify call.
        relatedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        relatedRecyclerView.setAdapter(new TrailerPlayHost(relatedVideos));

        PlayerView trailerView = findViewById(R.id.trailer_view);
        // One player serves the activity's whole life: onStop pauses it and onDestroy releases it.
        // It is not rebuilt afterwards.
        player = new SimpleExoPlayer.Builder(this).build();
        trailerView.setPlayer(player);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // a double tap on the right half skips 10 s forward, on the left half 10 s back
                long step = e.getX() > trailerView.getWidth() / 2f ? 10_000 : -10_000;
                // Clamped at 0, so going back 10 s from the 4 s mark seeks to 0 and not to minus 6
                // s.
                player.seekTo(Math.max(0, player.getCurrentPosition() + step));
                return true;
            }
        });
        trailerView.setOnTouchListener(new TrailerTouchListener(this));
        speedText.setText(selectedSpeed);
        // A fresh popup is built on each tap, with one item per SPEEDS label;
        // TrailerSpeedMenuListener gets the choice.
        speedText.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(this, v);
            for (String speed : SPEEDS) {
                menu.getMenu().add(speed);
            }
            menu.setOnMenuItemClickListener(new TrailerSpeedMenuListener(this));
            menu.show();
        });
        playButton.setOnClickListener(v -> play());
        favouriteButton.setOnClickListener(v -> toggleFavourite());

        // The details URL is also the tag that routes the reply to showDetails in onSuccess. Play,
        // favourite and the related row depend on that reply.
        apiClient.get(ApiConstants.videoDetailsUrl + ApiConstants.selectedVideoId + "&user_id=" + session.getString("user_id")
                + "&user_token=" + session.getString("user_token"), ApiConstants.videoDetailsUrl, true);
    }

    /** Plays the full video where the user may watch it, else offers to buy it or a plan. */
    public void play() {
        if (video == null) {
            return;
        }
        // For a premium video, planactive 1 or a purchase unlocks it. With planactive 0 and
        // purchased not Y it stays locked. A video whose premium is not Y is always unlocked.
        boolean unlocked = !video.premium.equalsIgnoreCase("Y") || "1".equals(session.getString("planactive")) || purchased;
        // Even an unlocked video also needs a non-empty stream_url. Without one the flow falls
        // through to the login check and the purchase dialog.
        if (unlocked && !streamUrl.isEmpty()) {
            startActivity(new Intent(this, PlayerActivity.class)
                    .putExtra(PlayerActivity.EXTRA_URL, streamUrl)
                    .putExtra(PlayerActivity.EXTRA_TITLE, video.title));
        } else if (!AppController.instance.isLoggedIn()) {
            Toast.makeText(this, getString(R.string.login_require), Toast.LENGTH_SHORT).show();
        } else {
            // Buy does not open a payment screen directly. It first asks the server which gateway
            // is set up, and the reply reaches onSuccess under the gatewayStatusUrl tag, which
            // then calls openPaymentActivity. Subscribe opens the plan screen at once.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.premium)
                    .setMessage(getString(R.string.premium_msg, video.price))
                    .setPositiveButton(R.string.buy_video, (d, which) -> apiClient.get(ApiConstants.gatewayStatusUrl, ApiConstants.gatewayStatusUrl, true))
                    .setNegativeButton(R.string.menu_subcription, (d, which) -> startActivity(new Intent(this, SubcriptionActivity.class)))
                    .create();
            dialog.setOnDismissListener(new DialogDismissHandler(new TrailerDetailsDismissHost()));
            dialog.show();
        }
    }

    /**
     * Asks for remove when the video is a favourite and add when it is not. The flag flips only
     * when the server reports success in onSuccess, so a rejected or failed request leaves the
     * button unchanged.
     */
    public void toggleFavourite() {
        if (!AppController.instance.isLoggedIn()) {
            Toast.makeText(this, getString(R.string.login_require), Toast.LENGTH_SHORT).show();
            return;
        }
        apiClient.get(ApiConstants.favouriteUrl + video.videoId + "&action=" + (favourite ? "remove" : "add")
                + "&user_id=" + session.getString("user_id") + "&user_token=" + session.getString("user_token"), ApiConstants.favouriteUrl, true);
    }

    @Override
    public void onSuccess(Object tag, JSONObject response) {
        try {
            // Each request uses its base URL as its tag, which tells onSuccess which reply this
            // is. A reply with any other tag is ignored.
            if (tag.equals(ApiConstants.videoDetailsUrl)) {
                showDetails(response.getJSONArray("ALL_IN_ONE_VIDEO").getJSONObject(0), response.getJSONArray("related"));
            } else if (tag.equals(ApiConstants.favouriteUrl)) {
                JSONObject reply = response.getJSONArray("ALL_IN_ONE_VIDEO").getJSONObject(0);
                if (reply.getInt("success") == 1) {
                    favourite = !favourite;
                    // The label follows the new flag: after an add, the button offers removal.
                    favouriteButton.setText(favourite ? R.string.remove_favourite : R.string.add_favourite);
                } else {
                    Toast.makeText(this, reply.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } else if (tag.equals(ApiConstants.gatewayStatusUrl)) {
                openPaymentActivity(response.getString("gateway"));
            }
        } catch (JSONException e) {
            // A missing key in any of the three replies ends here with the generic toast. For a
            // details reply, any fields showDetails had already set stay set.
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the shared state and the views from one video object and its related array. It throws
     * JSONException at the first missing key, and everything set before that point stays set.
     */
    public void showDetails(JSONObject object, JSONArray related) throws JSONException {
        video = toVideoItem(object);
        purchased = "Y".equals(object.getString("purchased"));
        favourite = "Y".equals(object.getString("favourite"));
        streamUrl = object.getString("stream_url");
        titleText.setText(video.title);
        categoryText.setText(video.categoryName);
        timeText.setText(video.duration);
        // The raw count string is parsed to an int and shortened by CountFormatter for display.
        viewsText.setText(CountFormatter.formatCount(Integer.parseInt(video.views)));
        descriptionText.setText(video.description);
        // The price text is set even when the label is hidden for a video that is not premium.
        priceText.setVisibility(video.premium.equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
        priceText.setText(String.format("\u20b9 %s", video.price));
        favouriteButton.setText(favourite ? R.string.remove_favourite : R.string.add_favourite);
        Glide.with(this).load(video.thumbnail).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(thumbnailView);
        // The inline player loads the trailer from video_url. stream_url is a separate address
        // that only PlayerActivity receives. prepare starts loading, but nothing here sets
        // play-when-ready.
        player.setMediaItem(MediaItem.fromUri(object.getString("video_url")));
        player.prepare();

        // Cleared before the refill so a second details reply replaces the row instead of adding
        // to it.
        relatedVideos.clear();
        for (int i = 0; i < related.length(); i++) {
            relatedVideos.add(toVideoItem(related.getJSONObject(i)));
        }
        relatedRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Static and stateless, so it serves both the main video and each related entry. Any missing
     * key throws, and one bad related entry stops the rest of the list from loading.
     */
    public static VideoItem toVideoItem(JSONObject object) throws JSONException {
        VideoItem item = new VideoItem();
        item.id = object.getString("id");
        item.videoId = object.getString("video_id");
        item.categoryName = object.getString("category_name");
        item.title = object.getString("video_title");
        item.duration = object.getString("video_duration");
        item.description = object.getString("video_description");
        item.thumbnail = object.getString("video_thumbnail_b");
        item.views = object.getString("totel_viewer");
        item.premium = object.getString("premium");
        item.price = object.getString("video_price");
        return item;
    }

    /** The single-video payment screen of the gateway setting, as SubcriptionActivity picks plans'. */
    public void openPaymentActivity(String gateway) {
        // Maps the server's exact gateway text to a screen. Any other text, including the same
        // words in different case, makes Buy do nothing.
        Class<?> screen;
        switch (gateway) {
            case "ONE UPI GATEWAY ONLY":
                screen = OneUpiActivity.class;
                break;
            case "PAYTM GATEWAY ONLY":
                screen = PaytmPaymentActivity.class;
                break;
            case "RAZORPAY GATEWAY ONLY":
                screen = RazorPayActivity.class;
                break;
            case "ONE UPI AND RAZORPAY GATEWAY":
                screen = IndividualPayment.class;
                break;
            case "ONE UPI AND PAYTM GATEWAY":
                screen = OneUpiAndPaytmPaymentActivity.class;
                break;
            case "RAZORPAY AND PAYTM GATEWAY":
                screen = RazorpayAndPaytmActivity.class;
                break;
            default:
                return;
        }
        // The whole video object is sent as Gson JSON under IndividualVideoKey. isFromSub false
        // marks the single-video case rather than a plan.
        startActivity(new Intent(this, screen)
                .putExtra("IndividualVideoKey", new Gson().toJson(video))
                .putExtra("isFromSub", false));
    }

    @Override
    public void onFailure(Object tag, Throwable error) {
        Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onStop() {
        // Pausing here stops the trailer while the screen is hidden. The position is kept, but
        // playback does not resume by itself.
        player.setPlayWhenReady(false);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Frees the player's resources, so player must not be used after this point.
        player.release();
        super.onDestroy();
    }
}
