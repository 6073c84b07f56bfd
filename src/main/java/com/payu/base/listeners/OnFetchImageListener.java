package com.payu.base.listeners;

import android.graphics.Bitmap;

/**
 * Receives a payment option's logo.
 */
public interface OnFetchImageListener {
    void onImageGenerated(Bitmap bitmap);
}
