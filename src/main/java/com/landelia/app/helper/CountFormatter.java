package com.landelia.app.helper;

import java.util.Locale;

/**
 * Shortens a view count for display: 999 stays "999", 1500 becomes "1.5K", 2000000 "2M" and
 * 3100000000 "3.1B".
 */
public class CountFormatter {

    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        String[] units = {"K", "M", "B"};
        double value = count;
        int unit = -1;
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // one decimal, truncated so that 1999 shows 1.9K rather than 2.0K
        double shown = Math.floor(value * 10) / 10;
        String text = shown == Math.floor(shown)
                ? String.valueOf((long) shown)
                : String.format(Locale.US, "%.1f", shown);
        return text + units[unit];
    }
}
