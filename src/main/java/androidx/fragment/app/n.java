package androidx.fragment.app;

/**
 * The base of the payment SDK's checkout fragments.
 */
public class n extends Fragment {
}
