package kotlin.text;

/**
 * A string helper of the bundled payment SDK code: every occurrence of a text replaced, as
 * String.replace (the mask of defaulted arguments is not needed here).
 */
public final class j {
    public static String x(String text, String oldValue, String newValue, boolean ignoreCase, int mask) {
        return StringsKt.replace(text, oldValue, newValue, ignoreCase);
    }
}
