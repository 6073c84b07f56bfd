package examples;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.payu.base.models.BaseApiLayer;
import com.payu.ui.R;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.view.fragments.PaymentOptionsFragment;
import com.payu.ui.viewmodel.ChargesViewModel;

/**
 * The checkout's host, as a merchant's app writes it: it hands in the payment backend, opens the
 * options screen inside its scroll view and shows each screen the checkout asks for.
 */
public class CheckoutHostActivity extends AppCompatActivity {
    /** The payment backend, handed in before the activity starts. */
    public static BaseApiLayer backend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(com.landelia.app.R.style.AppTheme);
        super.onCreate(savedInstanceState);
        SdkUiInitializer.apiLayer = backend;
        NestedScrollView scrollView = new NestedScrollView(this);
        scrollView.setId(R.id.scrollViewActivity);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        scrollView.addView(container);
        setContentView(scrollView);
        ChargesViewModel checkout = new ViewModelProvider(this).get(ChargesViewModel.class);
        checkout.fragmentHolder.observe(this, holder -> {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), holder.fragment, holder.tag);
            if (holder.addToBackStack) {
                transaction.addToBackStack(holder.tag);
            }
            transaction.commit();
        });
        if (savedInstanceState == null) {
            checkout.loadFragment(new PaymentOptionsFragment(), "PaymentOptions");
        }
    }
}
