/*
 * An image callback that puts a fetched bitmap into the issuer image view of the fragment that the
 * given ForwardingObserver's getFragment returns.
 */
package com.payu.ui.view.fragments;

import android.graphics.Bitmap;

import com.payu.base.listeners.OnFetchImageListener;

/**
 * Shows the card issuer's logo fetched for the add-card screen.
 */
public final class IssuerImageListener implements OnFetchImageListener {
    private final ForwardingObserver<?> observer;

    public IssuerImageListener(ForwardingObserver<?> observer) {
        this.observer = observer;
    }

    @Override
    public void onImageGenerated(Bitmap bitmap) {
        // The view is looked up again on each call, and a null view drops the bitmap.
        if (observer.getFragment().getIssuerImage() != null) {
            observer.getFragment().getIssuerImage().setImageBitmap(bitmap);
        }
    }
}
