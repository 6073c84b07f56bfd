/*
 * Shows a three-column grid of categories and, when one is tapped, opens VideoListFragment for it.
 * onCreateView sends a GET for ApiConstants.categoryListUrl and attaches a BaseFilterableAdapter
 * over categories. onSuccess fills categories from the response's ALL_IN_ONE_VIDEO array, storing
 * each category's name, id and image URL in ProfileInfo's value, key and type fields. A tap stores
 * the chosen id and name in static ApiConstants fields, which VideoListFragment then reads to
 * build its request, and replaces the activity's container with a new VideoListFragment on the
 * back stack.
 */
package com.landelia.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landelia.app.R;
import com.landelia.app.adapter.BaseFilterableAdapter;
import com.landelia.app.helper.RecyclerItemClickListener;
import com.landelia.app.model.ProfileInfo;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment implements ResponseCallback {
    /**
     * Created with the fragment, so the adapter and the click callback both work on this one list
     * from the start.
     */
    public ArrayList<ProfileInfo> categories = new ArrayList<>();
    public BaseFilterableAdapter<ProfileInfo, CategoryViewHolder> adapter;
    public RecyclerView recyclerView;
    public TextView noText;

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onSuccess(Object response, JSONObject resObj) {
        // Cleared before parsing, so a repeated response replaces the categories rather than
        // adding duplicates. If parsing then fails, the list stays partly filled and the adapter
        // is not notified.
        categories.clear();
        try {


            JSONArray jsonArray = resObj.getJSONArray("ALL_IN_ONE_VIDEO");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                ProfileInfo pro = new ProfileInfo();
                // ProfileInfo is reused as a plain holder. value holds the display name, key holds
                // the category id and type holds the image URL.
                pro.value = jsonobject.get("category_name").toString();
                pro.key = jsonobject.get("cid").toString();
                pro.type = jsonobject.get("category_image").toString();
                categories.add(pro);

            }


            // An empty array shows the "no" text and leaves the adapter as it is.
            if (categories.size() == 0) {
                noText.setVisibility(View.VISIBLE);

            } else {
                noText.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String land_no_access = getString(R.string.no_data);
            Toast.makeText(getActivity(), land_no_access,
                    Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onFailure(Object response, Throwable throwable) {
        // getString needs an attached fragment, so a late failure is dropped once the fragment is
        // detached.
        if (getActivity() == null) {
            return;
        }
        String land_no_access = getString(R.string.no_data);
        Toast.makeText(getActivity(), land_no_access,
                Toast.LENGTH_LONG).show();
    }

    /**
     * The category tapped most recently; it is set in onItemClick before navigation.
     */
    public ProfileInfo selectedCategory;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_category, container,
                false);

        RequestManager ApisClient = new RequestManager(getActivity(), this);

        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.rv_video);
        noText = rootView.findViewById(R.id.txt_no);
        // Three spans per row give a three-column grid of category tiles.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        FragmentManager fm = getChildFragmentManager();

        ApisClient.get(ApiConstants.categoryListUrl, ApiConstants.categoryListUrl, true);

        // Taps are detected with a touch listener on the RecyclerView instead of per-row click
        // listeners. The tapped position indexes categories directly.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                selectedCategory = categories.get(position);
                // These static fields are how the selection reaches VideoListFragment, which
                // appends selectedCategoryId to ApiConstants.categoryByIdUrl in its onCreateView.
                // That means they must be set before the transaction is committed.
                ApiConstants.selectedCategoryId = selectedCategory.key;
                ApiConstants.selectedCategoryName = selectedCategory.value;
                // The row view's context must be an AppCompatActivity, or this cast throws
                // ClassCastException.
                AppCompatActivity activity = (AppCompatActivity) view.getContext();
                Fragment myFragment = new VideoListFragment();
                FragmentManager fm = activity.getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Replaces whatever is in R.id.Container, using the category name as both the
                // fragment tag and the back stack entry name.
                fragmentTransaction.replace(R.id.Container, myFragment, ApiConstants.selectedCategoryName);
                // Adding the transaction to the back stack lets Back return to the category grid.
                fragmentTransaction.addToBackStack(ApiConstants.selectedCategoryName);
                fragmentTransaction.commit();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        adapter = new BaseFilterableAdapter<ProfileInfo, CategoryViewHolder>(getActivity(), categories) {
            @Override
            public void bindItem(CategoryViewHolder holder, int position, List<ProfileInfo> filterResult) {

                CategoryViewHolder itemHolder = (CategoryViewHolder) holder;
                // The bound item comes from the filtered result at the holder's adapter position.
                ProfileInfo profileInfo = filterResult.get(itemHolder.getAdapterPosition());

                itemHolder.title.setText(profileInfo.value);


                // The tile image is loaded from the URL stored in type. The launcher icon is shown
                // while it loads and if it fails.
                Glide.with(getActivity())
                        .load(profileInfo.type)
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(itemHolder.thumbnail);


            }

            @Override
            public CategoryViewHolder createItemViewHolder(ViewGroup parent, int position) {
                return new CategoryViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.row_cat_item
                        , parent, false), null);
            }
        };
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Keeps references to the image and title views of a row_cat_item tile.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView title;

        public CategoryViewHolder(View rootView, Object o) {
            super(rootView);


            thumbnail = rootView.findViewById(R.id.image);
            title = rootView.findViewById(R.id.text);
            LinearLayout rootLayout = rootView.findViewById(R.id.rootLayout);
        }
    }
}
