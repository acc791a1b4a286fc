package com.selnonex.olopay.data

/**
 * Why the payment service refused a card.
 */
enum class CardErrorType {
    InvalidNumber,
    /**
     * InvalidExpMonth and InvalidExpYear both reject with the single code InvalidExpiration.
     */
    InvalidExpMonth,
    InvalidExpYear,
    InvalidCVV,
    InvalidZip,
    ExpiredCard,
    CardDeclined,
    ProcessingError,
    UnknownCardError
}
