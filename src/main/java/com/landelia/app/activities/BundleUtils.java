/*
 * Wraps a single string key and value in a new Bundle.
 */
package com.landelia.app.activities;

import android.os.Bundle;

public final class BundleUtils {
    public static Bundle createBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

}
