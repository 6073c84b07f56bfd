/*
 * Part of the stand-in for the BubbleTabBar library (com.fxn), which is not served here.
 */
package com.fxn;

public interface OnBubbleClickListener {
    void onBubbleClick(int id);
}
