/*
 * Listener that acts only when its animation ends: it turns off the add-card fragment's card-save
 * flag, then hides the name-on-card row. Start and repeat events do nothing.
 */
package com.payu.ui.view.fragments;

import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.view.View;

public final class CollapseAnimationListener implements Animation.AnimationListener {

    public final AddCardFragment addCardFragment;

    public CollapseAnimationListener(AddCardFragment addCardFragment) {
        this.addCardFragment = addCardFragment;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        // The flag is cleared even when the layout below is null, so saving stays off whether or
        // not the row is bound.
        this.addCardFragment.cardSaveEnabled = false;
        LinearLayout linearLayout = this.addCardFragment.nameOnCardLayout;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
    }
}
