package com.payu.ui.model.models;

import androidx.fragment.app.Fragment;

/**
 * A screen the checkout's host is asked to show: the fragment, whether Back returns from it, and
 * its tag.
 */
public class FragmentHolder {
    public Fragment fragment;
    public boolean addToBackStack = true;
    public String tag;
}
