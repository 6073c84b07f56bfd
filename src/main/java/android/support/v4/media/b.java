package android.support.v4.media;

/**
 * A string helper of the bundled SDK code: a builder that starts with the given text.
 */
public final class b {
    public static StringBuilder a(String text) {
        return new StringBuilder(text);
    }
}
