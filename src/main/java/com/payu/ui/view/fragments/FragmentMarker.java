package com.payu.ui.view.fragments;

public interface FragmentMarker {
}
