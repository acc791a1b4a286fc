/*
 * Runs three independent checks under Robolectric and prints each result. The first measures a
 * texture view inside a square exact spec, before and after a width-to-height ratio is set. The
 * second asks a generated factory for two instances. The third reads a feature-flag singleton,
 * changes one flag and reads it again.
 */
package com.lornetor.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View.MeasureSpec;
import com.stripe.android.financialconnections.FinancialConnectionsSheet;
import com.stripe.android.financialconnections.domain.PollNetworkedAccounts;
import com.stripe.android.financialconnections.domain.PollNetworkedAccounts_Factory;
import com.stripe.android.financialconnections.repository.FinancialConnectionsAccountsRepository;
import com.torrator.android.dyscan.AutoFitTextureView;
import com.valtalio.ConfiguredFeatures;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** Example: the camera preview view, the Stripe factory and the feature flags, printing results. */
@RunWith(RobolectricTestRunner.class)
public class BasicsExample {
    @Test
    public void run() {
        // The view posts its layout change, which runs once it is attached to a window.
        Activity activity = Robolectric.setupActivity(Activity.class);
        AutoFitTextureView view = new AutoFitTextureView(activity);
        activity.setContentView(view);
        // Setting the content view attaches the view, and idling the main looper runs what it
        // posted before the first measure.
        shadowOf(Looper.getMainLooper()).idle();
        // The spec is exactly 1080 in both directions, so the printed sizes show how the view fits
        // a 16:9 ratio into a square.
        int spec = MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        System.out.println("preview without ratio: " + view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
        view.setAspectRatio(16, 9);
        // The ratio change is also posted, so the looper is idled again before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(spec, spec);
        System.out.println("preview at 16:9 in 1080x1080: " + view.getMeasuredWidth() + "x" + view.getMeasuredHeight());

        // A dynamic proxy answers every call on the repository interface with null, so no real
        // repository is needed to build the instance.
        FinancialConnectionsAccountsRepository repository = (FinancialConnectionsAccountsRepository)
            Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {FinancialConnectionsAccountsRepository.class}, (p, m, a) -> null);
        FinancialConnectionsSheet.Configuration configuration =
            new FinancialConnectionsSheet.Configuration("fcsess_secret", "pk_test_example", null);
        // Both providers are lambdas returning the same two objects, so every instance built by
        // the factory is handed the same repository and configuration.
        PollNetworkedAccounts_Factory factory =
            PollNetworkedAccounts_Factory.create(() -> repository, () -> configuration);
        PollNetworkedAccounts first = factory.get();
        // Printing both results shows by their identities whether get() builds a new instance on
        // each call.
        PollNetworkedAccounts second = factory.get();
        System.out.println("factory.get() twice: " + first + ", " + second + " with " + second.configuration);

        System.out.println("features before: notify=" + ConfiguredFeatures.INSTANCE.getNotify());
        ConfiguredFeatures.INSTANCE.setNotify(true);
        // The pickup flag is printed only after notify changes, so the output shows whether
        // setting one flag touches the other.
        System.out.println("features after setNotify(true): notify=" + ConfiguredFeatures.INSTANCE.getNotify()
            + " pickup=" + ConfiguredFeatures.INSTANCE.getPickup());
    }
}
