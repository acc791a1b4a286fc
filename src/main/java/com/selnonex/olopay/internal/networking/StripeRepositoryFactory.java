/*
 * Assembles a StripeApiRepository in one static call. The caller supplies the context, the
 * publishable key and the network client, and create builds the other collaborators around them.
 * The IO dispatcher, the no-op logger and the empty set of product usage tokens are each made
 * once. They are shared by the repository, the analytics executor, the fraud detection store and
 * repository, and the analytics request factory. The card account range factory gets the same
 * analytics executor, so its analytics also go through the supplied client.
 */
package com.selnonex.olopay.internal.networking;

import android.content.Context;
import com.stripe.android.DefaultFraudDetectionDataRepository;
import com.stripe.android.DefaultFraudDetectionDataStore;
import com.stripe.android.cards.DefaultCardAccountRangeRepositoryFactory;
import com.stripe.android.core.ApiVersion;
import com.stripe.android.core.Logger;
import com.stripe.android.core.networking.AnalyticsRequestExecutor;
import com.stripe.android.core.networking.DefaultAnalyticsRequestExecutor;
import com.stripe.android.core.networking.StripeNetworkClient;
import com.stripe.android.core.version.StripeSdkVersion;
import com.stripe.android.networking.DefaultFraudDetectionDataRequestFactory;
import com.stripe.android.networking.FraudDetectionDataParamsUtils;
import com.stripe.android.networking.PaymentAnalyticsRequestFactory;
import com.stripe.android.networking.StripeApiRepository;
import java.util.Collections;
import java.util.Set;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Dispatchers;

/**
 * Builds Stripe's API repository with every call it makes (payment methods, fraud detection data,
 * analytics) going through one network client. Stripe takes the client only through constructors
 * that Kotlin marks internal, so this is Java; the other arguments are Stripe's own defaults.
 */
public final class StripeRepositoryFactory {
    /**
     * The class holds only the static factory, so it has no instances.
     */
    private StripeRepositoryFactory() {}

    public static StripeApiRepository create(Context context, String publishableKey, StripeNetworkClient client) {
        CoroutineContext workContext = Dispatchers.getIO();
        Logger logger = Logger.Companion.noop();
        Set<String> productUsageTokens = Collections.emptySet();
        // The key is fixed at the time of the call, and both the repository and the analytics
        // request factory read it through this one provider.
        Function0<String> publishableKeyProvider = () -> publishableKey;
        AnalyticsRequestExecutor analytics = new DefaultAnalyticsRequestExecutor(client, workContext, logger);
        return new StripeApiRepository(context, publishableKeyProvider, null, logger, workContext,
            productUsageTokens, client, analytics,
            new DefaultFraudDetectionDataRepository(new DefaultFraudDetectionDataStore(context, workContext),
                new DefaultFraudDetectionDataRequestFactory(context), client, workContext),
            new DefaultCardAccountRangeRepositoryFactory(context, analytics),
            new PaymentAnalyticsRequestFactory(context, publishableKeyProvider, productUsageTokens),
            new FraudDetectionDataParamsUtils(), Collections.emptySet(), ApiVersion.API_VERSION_CODE,
            StripeSdkVersion.VERSION);
    }
}
