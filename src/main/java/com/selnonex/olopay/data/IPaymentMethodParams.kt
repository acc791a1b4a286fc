package com.selnonex.olopay.data

/**
 * Card details ready to be turned into a payment method; declares no members.
 */
interface IPaymentMethodParams
