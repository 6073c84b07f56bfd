package androidx.core.content;

import android.content.Context;

/**
 * The payment SDK's colour lookup in its compact form.
 */
public final class a {
    private a() {
    }

    public static int b(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
