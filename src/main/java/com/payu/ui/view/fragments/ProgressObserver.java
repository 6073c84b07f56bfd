/*
 * A shared observer that asks the widget registry's refresh listener to refresh when true is
 * posted. False, a missing registry or a missing listener does nothing. Posted values must be
 * non-null Booleans, because the value is unboxed.
 */
package com.payu.ui.view.fragments;

import androidx.lifecycle.Observer;

import com.payu.ui.model.widgets.WidgetRefreshListener;
import com.payu.ui.model.widgets.WidgetRegistry;

public final class ProgressObserver<T> implements Observer {
    /**
     * One stateless instance serves every subscription.
     */
    public static final ProgressObserver INSTANCE = new ProgressObserver<>();

    @Override
    public void onChanged(Object t) {
        if (!(Boolean) t) {
            return;
        }
        WidgetRegistry widgetRegistry = WidgetRegistry.instance;
        if (widgetRegistry == null) {
            return;
        }
        WidgetRefreshListener refreshListener = widgetRegistry == null ? null : widgetRegistry.refreshListener;
        if (refreshListener == null) {
            return;
        }
        refreshListener.onRefresh();
    }
}
