package com.selnonex.olopay.api

import android.content.Context
import android.content.pm.PackageManager
import com.selnonex.olopay.data.CardErrorType
import com.selnonex.olopay.data.IPaymentMethod
import com.selnonex.olopay.data.IPaymentMethodParams
import com.selnonex.olopay.data.SetupParameters
import com.selnonex.olopay.exceptions.ApiConnectionException
import com.selnonex.olopay.exceptions.ApiException
import com.selnonex.olopay.exceptions.CardException
import com.selnonex.olopay.exceptions.InvalidRequestException
import com.selnonex.olopay.exceptions.OloPayException
import com.selnonex.olopay.exceptions.RateLimitException
import com.selnonex.olopay.internal.data.PaymentMethod
import com.selnonex.olopay.internal.data.PaymentMethodParams
import com.selnonex.olopay.internal.networking.StripeRepositoryFactory
import com.stripe.android.core.exception.APIConnectionException
import com.stripe.android.core.networking.ApiRequest
import com.stripe.android.core.networking.DefaultStripeNetworkClient
import com.stripe.android.core.networking.StripeNetworkClient

/**
 * Creates payment methods with the payment service, through Stripe's SDK.
 *
 * Settings, read from the app's manifest meta-data: the publishable key of each environment
 * ("com.selnonex.olopay.PublishableKey.Production" and "...Test"; SetupParameters picks the
 * environment) and, optionally, the class of the StripeNetworkClient that carries the SDK's calls
 * ("com.selnonex.olopay.StripeNetworkClient"; Stripe's own client when absent).
 */
class OloPayAPI {

    /**
     * Creates a payment method from the card details.
     * @throws OloPayException when the payment service refuses them or can't be reached.
     */
    suspend fun createPaymentMethod(context: Context, params: IPaymentMethodParams): IPaymentMethod {
        val appContext = context.applicationContext
        // Read on every call. metaData is null when the app declares none; the key is then empty
        // and Stripe's default client is used.
        val settings = appContext.packageManager
            .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA).metaData
        // The environment's name completes the setting name: an environment named Production reads
        // ...PublishableKey.Production.
        val key = settings?.getString("$SETTING_KEY.${setupParameters.environment.name}").orEmpty()
        // The named class needs an accessible no-argument constructor and must implement
        // StripeNetworkClient. Otherwise this throws a reflection error or ClassCastException, not
        // an OloPayException.
        val networkClient = settings?.getString(SETTING_NETWORK_CLIENT)
            ?.let { Class.forName(it).getDeclaredConstructor().newInstance() as StripeNetworkClient }
            ?: DefaultStripeNetworkClient()

        val repository = StripeRepositoryFactory.create(appContext, key, networkClient)
        // Only params made by this SDK work here; any other IPaymentMethodParams implementation
        // throws ClassCastException.
        val result = repository.createPaymentMethod((params as PaymentMethodParams).params, ApiRequest.Options(key))
        // A failed result is rethrown as the matching OloPayException.
        return PaymentMethod(result.getOrElse { throw toOloPayException(it) })
    }

    companion object {
        private const val SETTING_KEY = "com.selnonex.olopay.PublishableKey"
        private const val SETTING_NETWORK_CLIENT = "com.selnonex.olopay.StripeNetworkClient"

        private var setupParameters = SetupParameters()
        private var isSetup = false

        /**
         * Hands the SDK its setup parameters. Only the first setup applies, unless freshSetup asks
         * for the parameters to be replaced.
         */
        @JvmStatic
        fun setup(parameters: SetupParameters) {
            // The first call always applies; later ones apply only with freshSetup.
            if (isSetup && !parameters.freshSetup) return
            setupParameters = parameters
            isSetup = true
        }

        // Maps Stripe's errors onto the SDK's; a card error keeps why the card was refused.
        internal fun toOloPayException(error: Throwable): OloPayException {
            // Anything not listed, including non-Stripe errors, becomes ApiException.
            return when (error) {
                is com.stripe.android.exception.CardException ->
                    CardException(cardErrorType(error.code), error.message, error)
                is com.stripe.android.core.exception.RateLimitException -> RateLimitException(error.message, error)
                is com.stripe.android.core.exception.InvalidRequestException ->
                    InvalidRequestException(error.message, error)
                is APIConnectionException -> ApiConnectionException(error.message, error)
                else -> ApiException(error.message, error)
            }
        }

        private fun cardErrorType(code: String?): CardErrorType {
            // The invalid and incorrect variants map to the same kind, and a null or unlisted code
            // gives UnknownCardError.
            return when (code) {
                "invalid_number", "incorrect_number" -> CardErrorType.InvalidNumber
                "invalid_expiry_month" -> CardErrorType.InvalidExpMonth
                "invalid_expiry_year" -> CardErrorType.InvalidExpYear
                "invalid_cvc", "incorrect_cvc" -> CardErrorType.InvalidCVV
                "incorrect_zip" -> CardErrorType.InvalidZip
                "expired_card" -> CardErrorType.ExpiredCard
                "card_declined" -> CardErrorType.CardDeclined
                "processing_error" -> CardErrorType.ProcessingError
                else -> CardErrorType.UnknownCardError
            }
        }
    }
}
