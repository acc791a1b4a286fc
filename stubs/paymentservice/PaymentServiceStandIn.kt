// Stand-in for the payment service behind Stripe's SDK (Stripe's API server), which can't be had
// here. It sits at the SDK's network-client seam and answers POST /v1/payment_methods from the
// posted card fields: a card the service would refuse gets the service's error, any other card a
// new payment method (live mode when the publishable key is a live one). Calls without a
// publishable key get 401, other calls 404.
package paymentservice

import com.stripe.android.CardUtils
import com.stripe.android.core.networking.StripeNetworkClient
import com.stripe.android.core.networking.StripeRequest
import com.stripe.android.core.networking.StripeResponse
import com.stripe.android.model.CardBrand
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLDecoder
import java.util.Calendar
import java.util.UUID
import org.json.JSONObject

class PaymentServiceStandIn : StripeNetworkClient {

    override suspend fun executeRequest(request: StripeRequest): StripeResponse<String> {
        val key = request.headers["Authorization"].orEmpty().removePrefix("Bearer ")
        // Any key starting with pk_ passes unchecked and secret keys get 401; Stripe's API rejects
        // unknown keys and accepts secret ones.
        if (!key.startsWith("pk_")) {
            return error(401, "invalid_request_error", "api_key_invalid", "Invalid API Key provided")
        }
        if (request.method != StripeRequest.Method.POST || !request.url.endsWith("/v1/payment_methods")) {
            return error(404, "invalid_request_error", "resource_missing", "Unrecognized request URL")
        }
        val body = ByteArrayOutputStream().also { request.writePostBody(it) }.toString("UTF-8")
        val fields = body.split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        return createPaymentMethod(fields, key.startsWith("pk_live_"))
    }

    private fun createPaymentMethod(fields: Map<String, String>, liveMode: Boolean): StripeResponse<String> {
        val number = fields["card[number]"].orEmpty()
        val month = fields["card[exp_month]"]?.toIntOrNull() ?: 0
        val year = fields["card[exp_year]"]?.toIntOrNull() ?: 0
        val cvc = fields["card[cvc]"].orEmpty()
        val brand = CardBrand.fromCardNumber(number)
        val now = Calendar.getInstance()
        val thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
        when {
            fields["type"] != "card" -> return error(400, "invalid_request_error", "parameter_invalid", "Invalid type")
            !CardUtils.isValidLuhnNumber(number) || !brand.isValidCardNumberLength(number) ->
                return error(402, "card_error", "incorrect_number", "Your card number is incorrect.")
            month !in 1..12 ->
                return error(402, "card_error", "invalid_expiry_month", "Your card's expiration month is invalid.")
            year < now.get(Calendar.YEAR) ->
                return error(402, "card_error", "invalid_expiry_year", "Your card's expiration year is invalid.")
            year * 12 + month < thisMonth -> return error(402, "card_error", "expired_card", "Your card has expired.")
            !brand.isValidCvc(cvc) -> return error(402, "card_error", "invalid_cvc", "Your card's security code is invalid.")
        }
        val address = JSONObject()
            .put("postal_code", fields["billing_details[address][postal_code]"] ?: JSONObject.NULL)
            .put("country", fields["billing_details[address][country]"] ?: JSONObject.NULL)
        val card = JSONObject()
            .put("brand", brand.code)
            .put("last4", number.takeLast(4))
            .put("exp_month", month)
            .put("exp_year", year)
        val paymentMethod = JSONObject()
            .put("id", "pm_" + UUID.randomUUID().toString().replace("-", "").take(24))
            .put("object", "payment_method")
            .put("created", System.currentTimeMillis() / 1000)
            .put("livemode", liveMode)
            .put("type", "card")
            .put("billing_details", JSONObject().put("address", address))
            .put("card", card)
        // No response headers, so no Request-Id, which Stripe's API puts on every response.
        return StripeResponse(200, paymentMethod.toString(), emptyMap())
    }

    private fun error(status: Int, type: String, code: String, message: String): StripeResponse<String> {
        val error = JSONObject().put("type", type).put("code", code).put("message", message)
        return StripeResponse(status, JSONObject().put("error", error).toString(), emptyMap())
    }

    /**
     * Never downloads: file requests always get 404 with the file untouched, unlike the SDK's
     * default client, which writes the body to it.
     */
    override suspend fun executeRequestForFile(request: StripeRequest, outputFile: File): StripeResponse<File> {
        return StripeResponse(404, outputFile, emptyMap())
    }
}
