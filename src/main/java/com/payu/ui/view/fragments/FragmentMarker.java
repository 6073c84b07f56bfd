/*
 * Callback that reports a changed input value together with an int id naming its source.
 */
package com.payu.ui.view.fragments;

public interface FragmentMarker {
    void onInputChanged(String value, int id);
}
