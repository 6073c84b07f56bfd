package androidx.lifecycle;

/**
 * The payment SDK's view-model provider in its compact form: a gives the owner's view model of a
 * class.
 */
public class z extends ViewModelProvider {
    public z(ViewModelStoreOwner owner) {
        super(owner);
    }

    public <T extends ViewModel> T a(Class<T> modelClass) {
        return get(modelClass);
    }
}
