/*
 * Holds a label with start and end long values; the label starts empty and both times start at
 * zero.
 */
package com.welmelix.widevinelibrary;

class TimeWindow {

    // --- fields ---

    public String label;
    public long startTime;
    public long endTime;

    // --- constructor ---

    public TimeWindow() {
        label = "";
    }
}
