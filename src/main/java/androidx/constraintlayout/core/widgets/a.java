package androidx.constraintlayout.core.widgets;

/**
 * A string helper of the bundled payment SDK code: appends two texts and gives the whole text.
 */
public final class a {
    public static String a(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
