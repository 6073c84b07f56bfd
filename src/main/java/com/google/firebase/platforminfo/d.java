package com.google.firebase.platforminfo;

import android.graphics.Bitmap;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.ui.view.fragments.ForwardingObserver;

/**
 * Shows the card issuer's logo fetched for the add-card screen.
 */
public final class d implements OnFetchImageListener {
    private final ForwardingObserver<?> observer;

    public d(ForwardingObserver<?> observer) {
        this.observer = observer;
    }

    @Override
    public void onImageGenerated(Bitmap bitmap) {
        if (observer.getFragment().getIssuerImage() != null) {
            observer.getFragment().getIssuerImage().setImageBitmap(bitmap);
        }
    }
}
