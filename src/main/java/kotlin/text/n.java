package kotlin.text;

/**
 * String helpers of the bundled payment SDK code: where a text occurs, and a text trimmed.
 */
public final class n {
    public static int G(CharSequence text, String other, int startIndex, boolean ignoreCase) {
        return StringsKt.indexOf(text, other, startIndex, ignoreCase);
    }

    public static CharSequence a0(CharSequence text) {
        return StringsKt.trim(text);
    }
}
