package kotlin.collections;

import java.util.List;

/**
 * A list helper of the bundled payment SDK code: the first n elements, as a new list.
 */
public final class o {
    public static <T> List<T> F(Iterable<? extends T> elements, int n) {
        return CollectionsKt.take(elements, n);
    }
}
