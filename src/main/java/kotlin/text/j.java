package kotlin.text;

/**
 * String helpers of the bundled payment SDK code: every occurrence of a text replaced, as
 * String.replace (the mask of defaulted arguments is not needed here), and two texts compared.
 */
public final class j {
    public static String x(String text, String oldValue, String newValue, boolean ignoreCase, int mask) {
        return StringsKt.replace(text, oldValue, newValue, ignoreCase);
    }

    public static boolean q(String first, String second, boolean ignoreCase) {
        return StringsKt.equals(first, second, ignoreCase);
    }
}
