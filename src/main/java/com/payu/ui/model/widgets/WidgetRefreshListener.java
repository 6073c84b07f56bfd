package com.payu.ui.model.widgets;

/**
 * Refreshes a widget on screen.
 */
public interface WidgetRefreshListener {
    void onRefresh();
}
