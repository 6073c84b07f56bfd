package com.google.android.material.shape;

import java.util.Objects;

/**
 * An equality helper of the bundled payment SDK code: two values are equal, or both null.
 */
public final class d {
    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
