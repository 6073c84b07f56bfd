/*
 * Part of the stand-in for the Facebook SDK, a sign-in service this build cannot reach: the tool
 * tip the login button can show below itself.
 */
package com.facebook.login.widget;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ToolTipPopup {

    private final String text;
    private final View anchor;
    private PopupWindow popupWindow;

    public ToolTipPopup(String text, View anchor) {
        this.text = text;
        this.anchor = anchor;
    }

    public void show() {
        TextView bubble = new TextView(anchor.getContext());
        bubble.setText(text);
        popupWindow = new PopupWindow(bubble, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
