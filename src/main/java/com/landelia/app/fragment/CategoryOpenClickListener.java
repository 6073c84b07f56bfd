/*
 * Opens the video list for one category: the click stores the category's id and title in static
 * fields, then replaces the container's fragment with a new VideoListFragment and puts it on the
 * back stack so Back returns to the previous screen.
 */
package com.landelia.app.fragment;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.landelia.app.R;
import com.landelia.app.model.Category;
import com.landelia.app.retrofit.ApiConstants;

public class CategoryOpenClickListener implements View.OnClickListener {
        public final Category category;

        public CategoryOpenClickListener(HomeFragment.LatestHost holder, Category category) {
            this.category = category;
        }

        @Override
        public void onClick(View view) {
            System.out.println("Alex_hash" + ".getId()" + category.id);
            // The new fragment is created with no arguments, so these static fields are the only
            // data passed to it here.
            ApiConstants.selectedCategoryId=category.id;
            ApiConstants.selectedCategoryName=category.title;
            VideoListFragment spef = new VideoListFragment();
            // Needs the clicked view's context to be an AppCompatActivity; any other context makes
            // this cast throw ClassCastException.
            AppCompatActivity activity = (AppCompatActivity) view.getContext();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.Container, spef, ApiConstants.selectedCategoryName);
            fragmentTransaction.addToBackStack(ApiConstants.selectedCategoryName);
            fragmentTransaction.commit();

        }

}
