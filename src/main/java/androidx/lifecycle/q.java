package androidx.lifecycle;

/**
 * The payment SDK's live data in its compact form: j sets the value, d reads it.
 */
public class q<T> extends MutableLiveData<T> {
    public q() {
    }

    public q(T value) {
        super(value);
    }

    public void j(T value) {
        setValue(value);
    }

    public T d() {
        return getValue();
    }
}
