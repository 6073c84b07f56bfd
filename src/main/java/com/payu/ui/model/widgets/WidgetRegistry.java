package com.payu.ui.model.widgets;

/**
 * The widget on screen that refreshes (closes) when the screen asks: the open tooltip.
 */
public final class WidgetRegistry {
    public static WidgetRegistry instance;
    public WidgetRefreshListener refreshListener;
}
