/*
 * An edit text that calls one listener after the cut, copy or paste item of its text context menu
 * has run.
 */
package com.payu.ui.model.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text that tells its listener when its text is cut, copied or pasted.
 */
public class MonitoringEditText extends AppCompatEditText {

    public interface OnMonitorListener {
        void onMonitorEvent();
    }

    private OnMonitorListener monitorListener;

    public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMonitorListener(OnMonitorListener listener) {
        monitorListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        // The listener fires after the superclass has handled the item, whether or not that item
        // was reported as consumed. Any other menu item, or no listener set, leaves it silent.
        if ((id == android.R.id.cut || id == android.R.id.copy || id == android.R.id.paste) && monitorListener != null) {
            monitorListener.onMonitorEvent();
        }
        return consumed;
    }
}
