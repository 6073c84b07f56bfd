/*
 * Stand-in for the BubbleTabBar library (com.fxn), which is not served here: a small working tab
 * bar. It inflates the menu named by the attribute bubbletab_menuResource into one tab per item,
 * reports a tapped tab's menu id to its listeners and moves the highlight to the selected tab.
 */
package com.fxn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BubbleTabBar extends LinearLayout {

    public static final int SELECTED_COLOR = Color.parseColor("#B71C1C");
    public static final int IDLE_COLOR = Color.TRANSPARENT;

    private final List<OnBubbleClickListener> listeners = new ArrayList<>();

    public BubbleTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int attr = context.getResources().getIdentifier("bubbletab_menuResource", "attr", context.getPackageName());
        TypedArray values = context.obtainStyledAttributes(attrs, new int[] {attr});
        int menuId = values.getResourceId(0, 0);
        values.recycle();
        if (menuId != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new android.view.MenuInflater(context).inflate(menuId, menu);
            for (int i = 0; i < menu.size(); i++) {
                addBubble(menu.getItem(i), i);
            }
            setSelected(0, false);
        }
    }

    private void addBubble(MenuItem item, final int position) {
        TextView bubble = new TextView(getContext());
        bubble.setId(item.getItemId());
        bubble.setText(item.getTitle());
        bubble.setGravity(Gravity.CENTER);
        bubble.setPadding(8, 24, 8, 24);
        bubble.setOnClickListener(v -> setSelected(position, true));
        addView(bubble, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void addBubbleListener(OnBubbleClickListener listener) {
        listeners.add(listener);
    }

    /** Highlights the tab at position and, when callListener is true, reports its menu id. */
    public void setSelected(int position, boolean callListener) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView bubble = (TextView) getChildAt(i);
            bubble.setSelected(i == position);
            bubble.setBackgroundColor(i == position ? SELECTED_COLOR : IDLE_COLOR);
            bubble.setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
        }
        if (callListener) {
            int id = getChildAt(position).getId();
            for (OnBubbleClickListener listener : listeners) {
                listener.onBubbleClick(id);
            }
        }
    }
}
