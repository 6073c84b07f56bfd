/*
 * Registers a FormUpdateObserver built from the fragment and code i on the live data, tied to the
 * owner's lifecycle.
 */
package com.payu.ui.view.fragments;

import androidx.lifecycle.MutableLiveData;

public final class DelegatingObserverBinder {

    public static void observe(AddCardFragment fragment, int i, MutableLiveData lifecycleOwner, AddCardFragment owner) {
        FormUpdateObserver formUpdateObserver = new FormUpdateObserver<>(fragment, i);
        lifecycleOwner.observe(owner, formUpdateObserver);
    }
}
