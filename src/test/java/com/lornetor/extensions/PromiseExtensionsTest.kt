/*
 * Checks how the SDK's exceptions become promise rejections and how Stripe's exceptions become the
 * SDK's. rejected settles a RecordingPromise through rejectException and returns its code and
 * message. The first test covers each exception class and each CardErrorType. The second sends a
 * card the service refuses through OloPayAPI, then maps one of each Stripe exception through
 * toOloPayException.
 */
package com.lornetor.extensions

import com.lornetor.RecordingPromise
import com.selnonex.olopay.api.OloPayAPI
import com.selnonex.olopay.data.CardErrorType
import com.selnonex.olopay.exceptions.ApiConnectionException
import com.selnonex.olopay.exceptions.ApiException
import com.selnonex.olopay.exceptions.CardException
import com.selnonex.olopay.exceptions.InvalidRequestException
import com.selnonex.olopay.exceptions.OloPayException
import com.selnonex.olopay.exceptions.RateLimitException
import com.selnonex.olopay.internal.data.PaymentMethodParams
import com.selnonex.olopay.internal.data.PaymentMethodSource
import com.stripe.android.core.StripeError
import com.stripe.android.model.PaymentMethodCreateParams
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PromiseExtensionsTest {
    /**
     * There is no await here: code and message are read straight after the call, so
     * rejectException must reject before it returns.
     */
    private fun rejected(e: OloPayException) = RecordingPromise().also { it.promise.rejectException(e) }.let { it.code to it.message }

    @Test
    fun eachExceptionRejectsWithItsCode() {
        // The expected list follows the order of CardErrorType's values. Two types share
        // InvalidExpiration, so the codes are not unique.
        val cardCodes = CardErrorType.values().map { rejected(CardException(it, "m")).first }
        assertEquals(listOf("InvalidNumber", "InvalidExpiration", "InvalidExpiration", "InvalidCVV", "InvalidPostalCode",
            "ExpiredCard", "CardDeclined", "ProcessingError", "UnknownCardError"), cardCodes)
        assertEquals("ApiError" to "down", rejected(ApiException("down")))
        assertEquals("InvalidRequest" to "bad", rejected(InvalidRequestException("bad")))
        assertEquals("ConnectionError" to "offline", rejected(ApiConnectionException("offline")))
        assertEquals("RateLimitError" to "slow down", rejected(RateLimitException("slow down")))
        // A base OloPayException with an empty message falls back to the general code and a fixed
        // message.
        assertEquals("generalError" to "Unexpected error occurred", rejected(OloPayException("")))
    }

    @Test
    fun serviceRefusalsBecomeTheSdkExceptions() {
        val card = PaymentMethodCreateParams.Card.Builder().setNumber("4242424242424242").setExpiryMonth(1)
            .setExpiryYear(2020).setCvc("123").build()
        val params = PaymentMethodParams(PaymentMethodCreateParams.create(card), PaymentMethodSource.FormInput)
        try {
            runBlocking { OloPayAPI().createPaymentMethod(RuntimeEnvironment.getApplication(), params) }
            fail()
        } catch (e: CardException) {
            assertEquals(CardErrorType.InvalidExpYear, e.type)
            assertEquals("InvalidExpiration" to "Your card's expiration year is invalid.", rejected(e))
        }

        // Every StripeError here has the card_declined code, yet only Stripe's CardException maps
        // to CardDeclined; the others are mapped by their exception class.
        fun error(message: String) = StripeError(code = "card_declined", message = message)
        val mapped = listOf(
            com.stripe.android.exception.CardException(error("declined")),
            com.stripe.android.core.exception.RateLimitException(error("slow down")),
            com.stripe.android.core.exception.InvalidRequestException(error("bad")),
            com.stripe.android.core.exception.APIConnectionException("offline"),
            com.stripe.android.core.exception.AuthenticationException(error("no key")),
        ).map { rejected(OloPayAPI.toOloPayException(it)) }
        assertEquals(listOf("CardDeclined" to "declined", "RateLimitError" to "slow down", "InvalidRequest" to "bad",
            "ConnectionError" to "offline", "ApiError" to "no key"), mapped)
    }
}
