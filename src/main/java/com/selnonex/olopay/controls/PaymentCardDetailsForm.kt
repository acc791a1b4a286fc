/*
 * Each field's watcher calls validate. validate rechecks all four fields, reports every change
 * through onInputChanged and stores the result in _isValid. getPaymentMethodParams reads that
 * stored flag, so it returns details only when the last validation passed. setFormValidCallback
 * also validates, so a new listener learns the current state at once.
 */
package com.selnonex.olopay.controls

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.selnonex.olopay.controls.callbacks.FormValidCallback
import com.selnonex.olopay.data.CardField
import com.selnonex.olopay.data.IPaymentMethodParams
import com.selnonex.olopay.internal.data.PaymentMethodParams
import com.selnonex.olopay.internal.data.PaymentMethodSource
import com.stripe.android.CardUtils
import com.stripe.android.model.Address
import com.stripe.android.model.CardBrand
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import java.util.Calendar

/**
 * The card form: number, expiration (MM/YY), CVV and postal code fields, one EditText each, tagged
 * with its CardField. Every change validates all fields with Stripe's card checks and tells the
 * FormValidCallback; onValidStateChanged is called only when the form's validity flips.
 */
class PaymentCardDetailsForm @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * _isValid starts false. So the first validation that finds every field valid fires
     * onValidStateChanged, and an all-invalid first one does not.
     */
    private var _callback: FormValidCallback? = null
    private var _isValid = false

    /**
     * Each field() call adds its EditText as a child, so the rows follow this order: number,
     * expiration, CVV, postal code.
     */
    private val _fields = mapOf(
        CardField.CardNumber to field(CardField.CardNumber, "Card number", InputType.TYPE_CLASS_NUMBER),
        CardField.Expiration to field(CardField.Expiration, "MM/YY", InputType.TYPE_CLASS_DATETIME),
        CardField.Cvv to field(CardField.Cvv, "CVV",
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD),
        CardField.PostalCode to field(CardField.PostalCode, "Postal code", InputType.TYPE_CLASS_TEXT)
    )

    init {
        orientation = VERTICAL
    }

    private fun field(cardField: CardField, hint: String, type: Int): EditText {
        val editText = EditText(context)
        editText.tag = cardField
        editText.hint = hint
        editText.inputType = type
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })
        addView(editText)
        return editText
    }

    private fun text(field: CardField): String = _fields.getValue(field).text.toString().trim()

    private fun number(): String = text(CardField.CardNumber).filter { it.isDigit() }

    // A complete MM/YY date that is not past, as (month, four-digit year); null otherwise.
    private fun expiration(): Pair<Int, Int>? {
        // Needs two digits on each side, with an optional slash and spaces. "12/27", "12 / 27" and
        // "1227" match, but "1/27" does not.
        val match = Regex("""(\d{2}) */? *(\d{2})""").matchEntire(text(CardField.Expiration)) ?: return null
        val month = match.groupValues[1].toInt()
        // Two-digit years always land in the 2000s, so "27" becomes 2027.
        val year = 2000 + match.groupValues[2].toInt()
        val now = Calendar.getInstance()
        // Both dates are counted in months, and Calendar.MONTH is zero-based, hence the +1. In
        // March 2027, now is 2027*12+3. So "03/27" still passes and "02/27" fails.
        val notPast = year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
        // A month outside 1..12, such as "13/27", gives null even when the date isn't past.
        return if (month in 1..12 && notPast) month to year else null
    }

    private fun isValid(field: CardField): Boolean {
        val number = number()
        // The CVV is judged against the brand of the current number, so editing the number alone
        // can change whether the CVV is valid.
        val brand = CardBrand.fromCardNumber(number)
        return when (field) {
            CardField.CardNumber -> brand != CardBrand.Unknown &&
                brand.isValidCardNumberLength(number) && CardUtils.isValidLuhnNumber(number)
            CardField.Expiration -> expiration() != null
            CardField.Cvv -> brand.isValidCvc(text(CardField.Cvv))
            // Any non-blank text passes, since text() trims it.
            CardField.PostalCode -> text(CardField.PostalCode).isNotEmpty()
        }
    }

    private fun validate() {
        // Every keystroke in any field rechecks all four fields.
        val invalidFields = CardField.values().filter { !isValid(it) }.toSet()
        val isValid = invalidFields.isEmpty()
        // Called on every validation, even when the result is unchanged.
        _callback?.onInputChanged(isValid, invalidFields)
        if (isValid != _isValid) {
            _isValid = isValid
            _callback?.onValidStateChanged(isValid, invalidFields)
        }
    }

    /**
     * Sets the listener and reports the form's current state to it once.
     */
    fun setFormValidCallback(callback: FormValidCallback?) {
        _callback = callback
        validate()
    }

    /**
     * The entered card details, or null while any field is invalid.
     */
    fun getPaymentMethodParams(): IPaymentMethodParams? {
        val date = expiration()
        // The expiration is parsed again here for its month and year. If it no longer parses, the
        // result is null even while _isValid is true.
        if (!_isValid || date == null) return null
        val card = PaymentMethodCreateParams.Card.Builder()
            .setNumber(number())
            .setExpiryMonth(date.first)
            .setExpiryYear(date.second)
            .setCvc(text(CardField.Cvv))
            .build()
        val billingDetails = PaymentMethod.BillingDetails(
            address = Address.Builder().setPostalCode(text(CardField.PostalCode)).build()
        )
        // Tagged FormInput so the details record that they came from this form.
        return PaymentMethodParams(PaymentMethodCreateParams.create(card, billingDetails),
            PaymentMethodSource.FormInput)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabling the layout does not disable its children, so each EditText is set as well.
        _fields.values.forEach { it.isEnabled = enabled }
    }
}
