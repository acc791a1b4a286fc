/*
 * Adapts Stripe card params so that metadata about where the card was entered is attached whenever
 * they are read.
 */
package com.selnonex.olopay.internal.data

import com.selnonex.olopay.data.IPaymentMethodParams
import com.stripe.android.model.PaymentMethodCreateParams

internal class PaymentMethodParams(
    private val stripeParams: PaymentMethodCreateParams,
    source: PaymentMethodSource
): IPaymentMethodParams {
    private val _metadataGenerator = MetadataGenerator(source)

    /**
     * Rebuilt and the generator rerun on every read; the !! throws if the wrapped params have no
     * card.
     */
    internal val params: PaymentMethodCreateParams get() =
        PaymentMethodCreateParams.create(
            stripeParams.card!!,
            stripeParams.billingDetails,
            _metadataGenerator())
}
