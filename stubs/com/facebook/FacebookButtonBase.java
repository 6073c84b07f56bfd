/*
 * Part of the stand-in for the Facebook SDK, a sign-in service this build cannot reach: the base of
 * the SDK's buttons. It keeps the name of the analytics event a tap logs and the two click
 * listeners a tap is handed to: the SDK's own (internal) before the app's (external).
 */
package com.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public abstract class FacebookButtonBase extends Button {

    public final String analyticsButtonTappedEventName;
    public View.OnClickListener internalOnClickListener;
    public View.OnClickListener externalOnClickListener;

    protected FacebookButtonBase(Context context, AttributeSet attrs, String analyticsButtonTappedEventName) {
        super(context, attrs);
        this.analyticsButtonTappedEventName = analyticsButtonTappedEventName;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        externalOnClickListener = listener;
    }

    protected void setInternalOnClickListener(View.OnClickListener listener) {
        internalOnClickListener = listener;
    }
}
