package androidx.lifecycle;

/**
 * The payment SDK's observer in its compact form: h receives each value.
 */
public interface r<T> extends Observer<T> {
    void h(T value);

    @Override
    default void onChanged(T value) {
        h(value);
    }
}
