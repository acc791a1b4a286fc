/*
 * Lists where a payment method was entered; PaymentMethodParams hands one to its metadata
 * generator.
 */
package com.selnonex.olopay.internal.data

enum class PaymentMethodSource {
    SingleLineInput,
    MultiLineInput,
    FormInput,
    GooglePay
}
