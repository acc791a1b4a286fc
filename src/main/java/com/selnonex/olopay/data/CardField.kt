package com.selnonex.olopay.data

/**
 * The fields of the card form.
 */
enum class CardField {
    /**
     * These values also tag the form's EditText views, so tests find each field with
     * findViewWithTag.
     */
    CardNumber,
    Expiration,
    Cvv,
    PostalCode
}
