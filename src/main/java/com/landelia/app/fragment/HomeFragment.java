/*
 * Builds a home screen that fetches one combined video feed and lays it out as a featured slider,
 * two horizontal video rows, a category strip and a vertical list of per-category sections.
 * onCreateView finds the views, wires the three "more" buttons and starts one GET request with
 * this fragment as its callback. onSuccess parses the response into the fragment's lists and then
 * calls populateViews, which builds a fresh adapter for each list and shows or hides sections by
 * list size. The lists are filled only in onSuccess, and populateViews reads them at that point,
 * so adapters and count labels reflect what one response supplied.
 */
package com.landelia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.landelia.app.R;
import com.landelia.app.activities.ActivityTrailerDetails;
import com.landelia.app.activities.MainActivity;
import com.landelia.app.adapter.BaseFilterableAdapter;
import com.landelia.app.helper.CountFormatter;
import com.landelia.app.helper.EnchantedViewPager;
import com.landelia.app.helper.ItemSpacingDecoration;
import com.landelia.app.helper.RecyclerItemClickListener;
import com.landelia.app.model.Category;
import com.landelia.app.model.ProfileInfo;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class HomeFragment extends Fragment implements ResponseCallback {


    public EnchantedViewPager viewPager;
    public SliderAdapter sliderAdapter;
    public CircleIndicator indicator;
    /**
     * Featured videos for the slider; SliderAdapter reads this list live for its count and items,
     * so it must not shrink while the pager is showing.
     */
    public ArrayList<VideoItem> featuredVideos;
    /**
     * Items of the response's "all_video" array, shown in the second horizontal row and counted in
     * allCountText.
     */
    public ArrayList<VideoItem> allVideos;
    /**
     * Items of the response's "latest_video" array, shown in the first horizontal row and counted
     * in latestCountText.
     */
    public ArrayList<VideoItem> latestVideos;
    /**
     * Working list for the section being grouped in onSuccess; it is replaced with a new list for
     * every section, so each Category keeps its own list and this field ends up holding only the
     * last section's videos.
     */
    public ArrayList<VideoItem> sectionVideos;
    /**
     * Categories from the "category" array, where key holds the cid, value the category name and
     * type the image URL loaded by the category strip.
     */
    public ArrayList<ProfileInfo> categories;
    /**
     * Category last tapped in the category strip; its key and value are also copied into
     * ApiConstants before the category's video list opens.
     */
    public ProfileInfo selectedCategory;

    public TextView latestCountText;
    public TextView allCountText;
    public TextView categoryCountText;

    public LinearLayout latestSectionLayout;
    public LinearLayout allSectionLayout;
    public LinearLayout categorySectionLayout;

    public Button latestVideoButton;
    public Button allVideoButton;
    public Button categoryButton;

    public TextView noDataText;

    public RecyclerView latestRecyclerView;
    public RecyclerView allRecyclerView;
    public RecyclerView categoryRecyclerView;

    public RelativeLayout latestLayout;
    public RelativeLayout allLayout;
    public RelativeLayout categoryLayout;

    public int currentPage = 0;
    public RecyclerView categoryListRecyclerView;
    /**
     * One entry per run of same-named categories in "all_videor", built in onSuccess and bound by
     * the LatestHost adapter in the vertical list.
     */
    public List<Category> categorySections = new ArrayList<>();
    /**
     * Sends the home feed request and reports back through onSuccess, onFailure and
     * onLoadingChanged on this fragment.
     */
    public RequestManager apiRequest;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Fresh lists each time the view is created, so a second request after the view is
        // recreated starts from empty lists instead of appending to old ones.
        categorySections = new ArrayList<>();
        // The request manager is built with this fragment as its callback; it must exist before
        // the request at the end of this method is sent.
        this.apiRequest = new RequestManager(getActivity(), this);

        categoryListRecyclerView = view.findViewById(R.id.rv_cat_video_lis);
        // The outer list does not scroll by itself; nested scrolling is off so the enclosing
        // scroll view handles all vertical scrolling.
        categoryListRecyclerView.setHasFixedSize(true);
        categoryListRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mLayoutManagerLatest = new LinearLayoutManager(getActivity());
        categoryListRecyclerView.setLayoutManager(mLayoutManagerLatest);

        // Spacing between section rows comes from the item_offset dimension, the same one read
        // into itemOffset below.
        ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(requireActivity(), R.dimen.item_offset);
        categoryListRecyclerView.addItemDecoration(itemDecoration);
        categoryListRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The lists must exist before the request is sent, because onSuccess appends to them
        // directly.
        featuredVideos = new ArrayList<>();
        allVideos = new ArrayList<>();
        sectionVideos = new ArrayList<>();
        latestVideos = new ArrayList<>();
        categories = new ArrayList<>();
        FragmentManager fragMgr = getChildFragmentManager();
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        ScrollView scrollView = view.findViewById(R.id.scrollView);

        viewPager = view.findViewById(R.id.viewPager);
        indicator = view.findViewById(R.id.indicator_unselected_background);

        latestRecyclerView = view.findViewById(R.id.rv_latest_video);
        allRecyclerView = view.findViewById(R.id.rv_all_video);
        categoryRecyclerView = view.findViewById(R.id.rv_cat_video);

        latestSectionLayout = view.findViewById(R.id.lay_1);
        allSectionLayout = view.findViewById(R.id.lay_2);
        categorySectionLayout = view.findViewById(R.id.lay_3);

        latestVideoButton = view.findViewById(R.id.btn_latest_video);
        allVideoButton = view.findViewById(R.id.btn_all_video);
        categoryButton = view.findViewById(R.id.btn_cat_video);

        latestCountText = view.findViewById(R.id.txt_latest_video_no);
        allCountText = view.findViewById(R.id.txt_all_video_no);
        categoryCountText = view.findViewById(R.id.txt_cat_video_no);

        noDataText = view.findViewById(R.id.txt_no);

        latestLayout = view.findViewById(R.id.lay_latest);
        allLayout = view.findViewById(R.id.lay_all);
        categoryLayout = view.findViewById(R.id.lay_cat);

        // Each horizontal row has nested scrolling off so vertical gestures pass to the enclosing
        // scroll view while the row still scrolls sideways.
        latestRecyclerView.setNestedScrollingEnabled(false);
        latestRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        int itemOffset = requireActivity().getResources().getDimensionPixelSize(R.dimen.item_offset);

        allRecyclerView.setNestedScrollingEnabled(false);
        allRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));


        // The isRTL string resource chooses the right-hand gradient for the section headers; any
        // value other than exactly "true" gives the default gradient.
        if (getResources().getString(R.string.isRTL).equals("true")) {
            latestSectionLayout.setBackgroundResource(R.drawable.home_title_gradient_right);
            allSectionLayout.setBackgroundResource(R.drawable.home_title_gradient_right);
            categorySectionLayout.setBackgroundResource(R.drawable.home_title_gradient_right);
        } else {
            latestSectionLayout.setBackgroundResource(R.drawable.home_title_gradient);
            allSectionLayout.setBackgroundResource(R.drawable.home_title_gradient);
            categorySectionLayout.setBackgroundResource(R.drawable.home_title_gradient);
        }

        // Opens the latest videos screen by replacing the activity's Container with a
        // LatestVideosFragment, using the menu_latest string as both the fragment tag and the
        // back-stack name so Back returns here; unlike the other two buttons it selects no tab.
        latestVideoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Fragment fragment;
                fragment = new LatestVideosFragment();
                // The click view's context is cast to AppCompatActivity, so the button must be
                // inflated with the activity as its context or this cast throws.
                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.Container, fragment, getString(R.string.menu_latest));
                ft.addToBackStack(getString(R.string.menu_latest));
                ft.commit();
                MainActivity mainActivity = (MainActivity) requireActivity();
                mainActivity.setToolbarTitle(getString(R.string.menu_latest));

            }
        });

        // Selects tab 2 in MainActivity, then shows AllVideosFragment in Container, tagged and
        // back-stacked under the menu_video string, and sets the toolbar title to match.
        allVideoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MainActivity mainActivity = (MainActivity) requireActivity();
                mainActivity.selectTab(2);

                Fragment fragment;
                fragment = new AllVideosFragment();
                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.Container, fragment, getString(R.string.menu_video));
                ft.addToBackStack(getString(R.string.menu_video));
                ft.commit();
                mainActivity = (MainActivity) requireActivity();
                mainActivity.setToolbarTitle(getString(R.string.menu_video));

            }
        });

        // Selects tab 1 in MainActivity, then shows CategoryFragment in Container, tagged and
        // back-stacked under the menu_category string, and sets the toolbar title to match.
        categoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MainActivity mainActivity = (MainActivity) requireActivity();
                mainActivity.selectTab(1);

                Fragment fragment;
                fragment = new CategoryFragment();
                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.Container, fragment, getString(R.string.menu_category));
                ft.addToBackStack(getString(R.string.menu_category));
                ft.commit();
                mainActivity = (MainActivity) requireActivity();
                mainActivity.setToolbarTitle(getString(R.string.menu_category));

            }
        });

        // The URL serves as both the endpoint and the tag passed back to the callbacks; every list
        // is filled from this single response.
        apiRequest.get(ApiConstants.homeVideosUrl, ApiConstants.homeVideosUrl, true);

        viewPager.configurePadding();
        viewPager.alphaEnabled = false;

        return view;
    }

    /**
     * Binds all parsed lists to their views; onSuccess calls it once parsing finishes, and it does
     * nothing if the fragment is no longer attached, because the response can arrive after the
     * user has left the screen.
     */
    public final void populateViews() {

        if (getActivity() != null) {

            // The slider adapter and auto-scroll are only set up when there are featured videos;
            // with none, the pager gets no adapter and is hidden just below.
            if (!featuredVideos.isEmpty()) {
                sliderAdapter = new SliderAdapter();
                viewPager.setAdapter(sliderAdapter);
                indicator.setViewPager(viewPager);
                // Auto start of viewpager
                viewPager.postDelayed(new AutoScrollRunnable(this, viewPager), 2500);
            }

            if (featuredVideos.size() == 0) {
                viewPager.setVisibility(View.GONE);
            } else {
                viewPager.setVisibility(View.VISIBLE);
            }

            // Counts show as the list size, a space and the localised suffix, for example 12
            // latest videos give "12 " followed by the total_video string.
            latestCountText.setText(String.valueOf(latestVideos.size()) + " " + getResources().getString(R.string.total_video));
            allCountText.setText(String.valueOf(allVideos.size()) + " " + getResources().getString(R.string.total_video));
            categoryCountText.setText(String.valueOf(categories.size()) + " " + getResources().getString(R.string.total_category));

            if (getActivity() != null) {

                // Adapter for the latest row; SliderHost supplies the outer fragment to
                // SliderTrailerClickListener, which each bound row gets as its click handler.
                BaseFilterableAdapter adapter = new SliderHost(getActivity(), latestVideos) {
                    @Override
                    public void bindItem(RecyclerView.ViewHolder holder, int position, List mItem) {
                        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                        // The item is looked up by getAdapterPosition rather than by the position
                        // argument, so the holder's current adapter position decides which video
                        // is shown.
                        VideoItem mHolderItem = (VideoItem) mItem.get(videoViewHolder.getAdapterPosition());

                        videoViewHolder.titleText.setText(mHolderItem.videoTitle);
                        videoViewHolder.categoryText.setText(mHolderItem.categoryName);
                        videoViewHolder.timeText.setText(mHolderItem.videoDuration);

                        // A premium flag of "Y", in any case, shows the price label, formatted as
                        // the currency sign, a space and the price string; any other value hides
                        // it.
                        if (mHolderItem.premium.equalsIgnoreCase("Y")) {
                            videoViewHolder.priceText.setVisibility(View.VISIBLE);
                            videoViewHolder.priceText.setText(String.format("\u20b9 %s", mHolderItem.price));
                        } else {
                            videoViewHolder.priceText.setVisibility(View.GONE);
                        }

                        // viewCount must be a decimal integer string, because Integer.parseInt
                        // throws NumberFormatException on anything else; the parsed number is then
                        // formatted by CountFormatter.
                        videoViewHolder.viewCountText.setText(CountFormatter.formatCount(Integer.valueOf(Integer.parseInt(mHolderItem.viewCount))));

                        if (mHolderItem.premium.equalsIgnoreCase("Y")) {
                            videoViewHolder.premiumLayout.setVisibility(View.VISIBLE);
                        } else {
                            videoViewHolder.premiumLayout.setVisibility(View.GONE);
                        }

                        // Glide shows the launcher icon while loading and also when the thumbnail
                        // URL fails.
                        Glide.with(getActivity())
                                .load(mHolderItem.thumbnailUrl)
                                .placeholder(R.mipmap.ic_launcher)
                                .error(R.mipmap.ic_launcher)
                                .into(videoViewHolder.thumbnailView);

                        videoViewHolder.rootLayout.setOnClickListener(new SliderTrailerClickListener(this, mHolderItem));
                    }

                    @Override
                    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                        return new VideoViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.row_home_latest_item, parent, false));
                    }
                };

                latestRecyclerView.setAdapter(adapter);

            }

            if (getActivity() != null) {

                // Adapter for the all-videos row; it is bound the same way as the latest row, but
                // its rows click through FavoriteTrailerClickListener and TrendingHost.
                BaseFilterableAdapter adapter = new TrendingHost(getActivity(), allVideos) {
                    @Override
                    public void bindItem(RecyclerView.ViewHolder holder, int position, List mItem) {
                        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                        VideoItem mHolderItem = (VideoItem) mItem.get(videoViewHolder.getAdapterPosition());

                        videoViewHolder.titleText.setText(mHolderItem.videoTitle);
                        videoViewHolder.categoryText.setText(mHolderItem.categoryName);
                        videoViewHolder.timeText.setText(mHolderItem.videoDuration);

                        if (mHolderItem.premium.equalsIgnoreCase("Y")) {
                            videoViewHolder.priceText.setVisibility(View.VISIBLE);
                            videoViewHolder.priceText.setText(String.format("\u20b9 %s", mHolderItem.price));
                        } else {
                            videoViewHolder.priceText.setVisibility(View.GONE);
                        }

                        videoViewHolder.viewCountText.setText(CountFormatter.formatCount(Integer.valueOf(Integer.parseInt(mHolderItem.viewCount))));

                        if (mHolderItem.premium.equalsIgnoreCase("Y")) {
                            videoViewHolder.premiumLayout.setVisibility(View.VISIBLE);
                        } else {
                            videoViewHolder.premiumLayout.setVisibility(View.GONE);
                        }

                        Glide.with(getActivity())
                                .load(mHolderItem.thumbnailUrl)
                                .placeholder(R.mipmap.ic_launcher)
                                .error(R.mipmap.ic_launcher)
                                .into(videoViewHolder.thumbnailView);

                        videoViewHolder.rootLayout.setOnClickListener(new FavoriteTrailerClickListener(this, mHolderItem));
                    }

                    @Override
                    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                        return new VideoViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.row_home_latest_item, parent, false));
                    }
                };

                allRecyclerView.setAdapter(adapter);
            }

            if (getActivity() != null) {

                // Adapter for the category strip: each cell shows the ProfileInfo value as the
                // name and loads its type field as the image URL.
                BaseFilterableAdapter adapter = new BaseFilterableAdapter(getActivity(), categories) {
                    @Override
                    public void bindItem(RecyclerView.ViewHolder holder, int position, List mItem) {
                        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                        ProfileInfo mHolderItem = (ProfileInfo) mItem.get(categoryViewHolder.getAdapterPosition());

                        categoryViewHolder.nameText.setText(mHolderItem.value);

                        Glide.with(getActivity())
                                .load(mHolderItem.type)
                                .placeholder(R.mipmap.ic_launcher)
                                .error(R.mipmap.ic_launcher)
                                .into(categoryViewHolder.imageView);
                    }

                    @Override
                    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                        return new CategoryViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.row_home_cat_item, parent, false));
                    }
                };

                categoryRecyclerView.setAdapter(adapter);
            }

            if (getActivity() != null) {

                // Adapter for the vertical list of category sections; each section row holds its
                // own horizontal RecyclerView of that section's videos.
                BaseFilterableAdapter adapter = new LatestHost(getActivity(), categorySections) {
                    @Override
                    public void bindItem(RecyclerView.ViewHolder holder, int position, List mItem) {
                        CategorySectionViewHolder categoryViewHolder = (CategorySectionViewHolder) holder;
                        Category mHolderItem = (Category) mItem.get(categoryViewHolder.getAdapterPosition());


                        categoryViewHolder.titleText.setText(mHolderItem.title);
                        // The count label is the section's videoCount string followed by a fixed
                        // English " Videos", not a string resource.
                        categoryViewHolder.countText.setText(mHolderItem.videoCount + " Videos");

                        ArrayList<VideoItem> videosList = mHolderItem.videos;
                        // Each bind builds a new LatestVideoAdapter and layout manager for the
                        // nested row, so a recycled section row gets the videos of the section it
                        // is now bound to.
                        LatestVideoAdapter mAdapter = new LatestVideoAdapter(this, getActivity(), videosList);

                        categoryViewHolder.videoRecyclerView.setHasFixedSize(true);

                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        categoryViewHolder.videoRecyclerView.setLayoutManager(mLayoutManager);
                        categoryViewHolder.videoRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        categoryViewHolder.videoRecyclerView.setAdapter(mAdapter);


                        // The more button gets a CategoryOpenClickListener built from this adapter
                        // and the section's Category.
                        categoryViewHolder.moreButton.setOnClickListener(new CategoryOpenClickListener(this, mHolderItem));
                    }

                    @Override
                    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                        return new CategorySectionViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.hash_list_row, parent, false));
                    }
                };

                categoryListRecyclerView.setAdapter(adapter);
            }

            // The latest and all rows are hidden together, with the no-data text shown, when
            // either list is empty; for example 5 latest and 0 all videos hide both rows.
            if (latestVideos.size() == 0 || allVideos.size() == 0) {
                latestLayout.setVisibility(View.GONE);
                allLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            } else {
                latestLayout.setVisibility(View.VISIBLE);
                allLayout.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
            }

            if (categories.size() == 0) {
                categoryLayout.setVisibility(View.GONE);
            } else {
                categoryLayout.setVisibility(View.VISIBLE);
            }

            // Category taps are handled by a touch listener on the RecyclerView rather than by
            // per-row click listeners; the position it reports indexes straight into categories.
            categoryRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), categoryRecyclerView, new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {

                    selectedCategory = categories.get(position);
                    // The chosen category's id and name are stored in static ApiConstants fields
                    // before VideoListFragment is created, and the name also serves as the
                    // fragment tag and back-stack name.
                    ApiConstants.selectedCategoryId = selectedCategory.key;
                    ApiConstants.selectedCategoryName = selectedCategory.value;

                    Fragment fragment;
                    fragment = new VideoListFragment();
                    AppCompatActivity activity = (AppCompatActivity) view.getContext();
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.Container, fragment, ApiConstants.selectedCategoryName);
                    ft.addToBackStack(ApiConstants.selectedCategoryName);
                    ft.commit();
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));
        }
    }

    @Override
    public void onSuccess(Object tag, org.json.JSONObject response) {

        try {
            org.json.JSONObject jsonObject = response.getJSONObject("ALL_IN_ONE_VIDEO");
            org.json.JSONArray jsonArray = jsonObject.getJSONArray("featured_video");

            for (int i = 0; i < jsonArray.length(); i++) {
                org.json.JSONObject videoObj = jsonArray.getJSONObject(i);
                VideoItem videoItem = new VideoItem();
                // JSONObject.get throws JSONException when a key is missing, so every key read
                // here, including those whose values are discarded, must be present in each item
                // or the whole parse stops.
                videoItem.id = videoObj.get("id").toString();
                videoItem.categoryName = videoObj.get("category_name").toString();
                videoObj.get("cat_id").toString();
                videoObj.get("video_url").toString();
                videoItem.videoId = videoObj.get("video_id").toString();
                videoItem.videoTitle = videoObj.get("video_title").toString();
                videoItem.videoDuration = videoObj.get("video_duration").toString();
                videoItem.videoDescription = videoObj.get("video_description").toString();
                videoItem.thumbnailUrl = videoObj.get("video_thumbnail_b").toString();
                videoObj.get("video_type").toString();
                videoObj.get("rate_avg").toString();
                videoItem.viewCount = videoObj.get("totel_viewer").toString();
                videoItem.premium = videoObj.get("premium").toString();
                videoItem.price = videoObj.get("video_price").toString();

                // Items are appended, so lists must start empty for the counts to match this
                // response.
                featuredVideos.add(videoItem);
            }

            org.json.JSONArray jsonArray1 = jsonObject.getJSONArray("latest_video");
            for (int i = 0; i < jsonArray1.length(); i++) {
                org.json.JSONObject videoObj = jsonArray1.getJSONObject(i);
                VideoItem videoItem = new VideoItem();
                videoItem.id = videoObj.get("id").toString();
                videoItem.categoryName = videoObj.get("category_name").toString();
                videoObj.get("cat_id").toString();
                videoObj.get("video_url").toString();
                videoItem.videoId = videoObj.get("video_id").toString();
                videoItem.videoTitle = videoObj.get("video_title").toString();
                videoItem.videoDuration = videoObj.get("video_duration").toString();
                videoItem.videoDescription = videoObj.get("video_description").toString();
                videoItem.thumbnailUrl = videoObj.get("video_thumbnail_b").toString();
                videoObj.get("video_type").toString();
                videoObj.get("rate_avg").toString();
                videoItem.viewCount = videoObj.get("totel_viewer").toString();
                videoItem.premium = videoObj.get("premium").toString();
                videoItem.price = videoObj.get("video_price").toString();

                latestVideos.add(videoItem);
            }

            // jsonArray1 is reused for the next array; the latest items were already copied into
            // latestVideos.
            jsonArray1 = jsonObject.getJSONArray("all_video");
            for (int i = 0; i < jsonArray1.length(); i++) {
                org.json.JSONObject videoObj = jsonArray1.getJSONObject(i);
                VideoItem videoItem = new VideoItem();
                videoItem.id = videoObj.get("id").toString();
                videoItem.categoryName = videoObj.get("category_name").toString();
                videoObj.get("cat_id").toString();
                videoObj.get("video_url").toString();
                videoItem.videoId = videoObj.get("video_id").toString();
                videoItem.videoTitle = videoObj.get("video_title").toString();
                videoItem.videoDuration = videoObj.get("video_duration").toString();
                videoItem.videoDescription = videoObj.get("video_description").toString();
                videoItem.thumbnailUrl = videoObj.get("video_thumbnail_b").toString();
                videoObj.get("video_type").toString();
                videoObj.get("rate_avg").toString();
                videoItem.viewCount = videoObj.get("totel_viewer").toString();
                videoItem.premium = videoObj.get("premium").toString();
                videoItem.price = videoObj.get("video_price").toString();

                allVideos.add(videoItem);
            }

            // Consecutive entries with the same category name form one section
            jsonArray1 = jsonObject.getJSONArray("all_videor");
            int i = 0;
            // The outer loop starts one section per pass; an empty array creates no sections.
            while (i < jsonArray1.length()) {
                sectionVideos = new ArrayList<>();
                String currentCategoryName;
                String currentCategoryID;
                // The inner loop adds entry i to the current section and then either stops at the
                // end of the run or advances i; it always runs at least once, so every section has
                // at least one video.
                while (true) {
                    org.json.JSONObject videoObj = jsonArray1.getJSONObject(i);
                    VideoItem videoItem = new VideoItem();
                    videoItem.id = videoObj.get("id").toString();
                    // The section's name and id are overwritten on every entry, so a section takes
                    // them from the last entry of its run.
                    currentCategoryName = videoObj.get("category_name").toString();
                    videoItem.categoryName = videoObj.get("category_name").toString();
                    currentCategoryID = videoObj.get("cat_id").toString();
                    videoObj.get("cat_id").toString();
                    videoObj.get("video_url").toString();
                    videoItem.videoId = videoObj.get("video_id").toString();
                    videoItem.title = videoObj.get("video_title").toString();
                    videoItem.duration = videoObj.get("video_duration").toString();
                    videoItem.description = videoObj.get("video_description").toString();
                    videoItem.thumbnail = videoObj.get("video_thumbnail_b").toString();
                    videoObj.get("video_type").toString();
                    videoObj.get("rate_avg").toString();
                    videoItem.views = videoObj.get("totel_viewer").toString();
                    videoItem.premium = videoObj.get("premium").toString();
                    videoItem.price = videoObj.get("video_price").toString();
                    sectionVideos.add(videoItem);
                    // The run ends at the last array entry or when the next entry's category_name
                    // differs, ignoring case; for example "Drama" followed by "drama" stays in one
                    // section.
                    if ((i + 1 >= jsonArray1.length()) ||
                            (!currentCategoryName.equalsIgnoreCase(jsonArray1.getJSONObject(i + 1).get("category_name").toString()))) {
                        break;
                    } else {
                        ++i;
                    }
                }
                // The count is the number of videos grouped in this run, passed to Category as a
                // string.
                String cvCount = String.valueOf(sectionVideos.size());

                Category category = new Category(currentCategoryName, currentCategoryID, cvCount, sectionVideos);
                categorySections.add(category);
                // Steps past the last entry of the finished run, so the next pass starts at the
                // first entry of a new run.
                i++;
            }

            org.json.JSONArray jsonArray2 = jsonObject.getJSONArray("category");
            // i is reused from the grouping loop and reset to 0 here.
            for (i = 0; i < jsonArray2.length(); i++) {
                org.json.JSONObject catObj = jsonArray2.getJSONObject(i);
                ProfileInfo profileInfo = new ProfileInfo();
                profileInfo.key = catObj.get("cid").toString();
                profileInfo.type = catObj.get("category_image").toString();
                profileInfo.value = catObj.get("category_name").toString();
                categories.add(profileInfo);
            }

            // populateViews runs only when every array parsed; a JSONException skips it, so the
            // screen keeps its empty state while the lists may hold the items parsed before the
            // error.
            populateViews();

        } catch (org.json.JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.no_data), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Object tag, Throwable error) {
        // getString needs an attached fragment, so a failure reported after the fragment has been
        // detached is dropped silently.
        if (getActivity() == null) {
            return;
        }

        Toast.makeText(getActivity(), getString(R.string.no_data), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Slider pages are inflated on demand from featuredVideos by position; each page is its own
     * key object, which isViewFromObject relies on.
     */
    public class SliderAdapter extends PagerAdapter {

        /**
         * The inflater is taken from the activity when the adapter is constructed, so the adapter
         * must be created while the fragment is attached.
         */
        public LayoutInflater inflater = requireActivity().getLayoutInflater();

        @Override
        public int getCount() {
            return featuredVideos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View myImageLayout = inflater.inflate(R.layout.row_slider_item, container, false);
            ImageView myImage = myImageLayout.findViewById(R.id.image);
            TextView tv = myImageLayout.findViewById(R.id.text);
            final LinearLayout rootLayout = myImageLayout.findViewById(R.id.rootLayout);

            Glide.with(getActivity())
                    .load(featuredVideos.get(position).thumbnailUrl)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(myImage);

            // Each page is tagged with a fixed prefix plus its position, for example position 3
            // gives "ENCHANTED_VIEWPAGER_POSITION3".
            myImageLayout.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped video's id is stored in ApiConstants.selectedVideoId before
                    // ActivityTrailerDetails is started; the intent itself carries no extras.
                    ApiConstants.selectedVideoId = featuredVideos.get(position).id;
                    Intent intent = new Intent(requireActivity(), ActivityTrailerDetails.class);
                    startActivity(intent);
                }
            });

            // Pages are inserted at child index 0, and the view returned is the one destroyItem
            // later removes.
            container.addView(myImageLayout, 0);
            return myImageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /** The adapter of the latest-videos row; its items open through SliderTrailerClickListener. */
    public abstract class SliderHost extends BaseFilterableAdapter {
        /**
         * Outer fragment instance, kept on the adapter so objects built with this adapter, such as
         * the click listeners in bindItem, can get from the adapter to the fragment.
         */
        public final HomeFragment fragment = HomeFragment.this;

        public SliderHost(android.content.Context context, List list) {
            super(context, list);
        }
    }

    /** The adapter of the all-videos row; its items open through FavoriteTrailerClickListener. */
    public abstract class TrendingHost extends BaseFilterableAdapter {
        /**
         * Outer fragment instance, kept on the adapter for the same reason as in SliderHost.
         */
        public final HomeFragment fragment = HomeFragment.this;

        public TrendingHost(android.content.Context context, List list) {
            super(context, list);
        }
    }

    /** The adapter of the category sections, each listing its videos through LatestVideoAdapter. */
    public abstract class LatestHost extends BaseFilterableAdapter {
        /**
         * Outer fragment instance, kept on the adapter for the nested video adapters and
         * more-button listeners built with it.
         */
        public final HomeFragment fragment = HomeFragment.this;

        public LatestHost(android.content.Context context, List list) {
            super(context, list);
        }
    }

    /**
     * Holds the views of one row_home_latest_item cell; the latest row and the all row both use
     * it.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rootLayout, premiumLayout;
        public TextView titleText, categoryText, timeText, priceText, viewCountText;
        public ImageView thumbnailView;

        /**
         * Looks up every child view once, so bindItem only sets text, visibility and images.
         */
        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.image);
            titleText = itemView.findViewById(R.id.text);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            premiumLayout = itemView.findViewById(R.id.premium);
            categoryText = itemView.findViewById(R.id.text_category);
            timeText = itemView.findViewById(R.id.text_time);
            priceText = itemView.findViewById(R.id.text_price);
            viewCountText = itemView.findViewById(R.id.text_view);
        }
    }

    /**
     * Holds the name and image views of one row_home_cat_item cell in the category strip.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView imageView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            nameText = itemView.findViewById(R.id.text);
            LinearLayout rootLayout = itemView.findViewById(R.id.rootLayout);
        }
    }

    /**
     * Holds the views of one hash_list_row section: the title, the count, the more button and the
     * nested horizontal video list.
     */
    public class CategorySectionViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText, countText;
        public Button moreButton;
        public RecyclerView videoRecyclerView;

        public CategorySectionViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.txt_cat_video_lis);
            countText = itemView.findViewById(R.id.txt_cat_video_no_lis);
            moreButton = itemView.findViewById(R.id.btn_cat_video_lis);
            videoRecyclerView = itemView.findViewById(R.id.recycler_view_movie);
        }
    }
}
