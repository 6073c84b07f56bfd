package com.payu.custombrowser;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The custom browser's page host. While a dialog covers the page, a blank overlay hides it;
 * showCbBlankOverlay shows or hides that overlay (View.VISIBLE or View.GONE).
 */
public class Bank extends Fragment {

    public View cbBlankOverlay;

    public void showCbBlankOverlay(int visibility) {
        if (cbBlankOverlay != null) {
            cbBlankOverlay.setVisibility(visibility);
        }
    }
}
