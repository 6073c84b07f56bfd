package androidx.constraintlayout.motion.widget;

import java.util.regex.Pattern;

/**
 * A pattern helper of the bundled payment SDK code: the whole text matches the pattern.
 */
public final class b0 {
    public static boolean a(String regex, CharSequence text) {
        return Pattern.matches(regex, text);
    }
}
