/*
 * Registers a ForwardingObserver built from the fragment and code i on the live data, tied to the
 * given lifecycle owner.
 */
package com.payu.ui.view.fragments;

import androidx.lifecycle.MutableLiveData;

public final class ForwardingObserverBinder {

    public static void observe(AddCardFragment fragment, int i, MutableLiveData liveData, AddCardFragment lifecycleOwner) {
        ForwardingObserver forwardingObserver = new ForwardingObserver<>(fragment, i);
        liveData.observe(lifecycleOwner, forwardingObserver);
    }
}
