/*
 * Flattens a payment method into a React Native map for the JavaScript side. Each nullable
 * property becomes an empty string instead of null, so every string key is always present. Expiry
 * month and year are sent as text, and productionEnvironment is true only for the Production
 * environment.
 */
package com.lornetor.extensions

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.selnonex.olopay.data.IPaymentMethod
import com.selnonex.olopay.data.OloPayEnvironment

fun IPaymentMethod.toMap(): ReadableMap {
    val writableMap = Arguments.createMap()
    writableMap.putString("id", this.id ?: "")
    writableMap.putString("last4", this.last4 ?: "")
    writableMap.putString("cardType", this.cardType?.description ?: "")
    writableMap.putString("expMonth", this.expirationMonth?.toString() ?: "")
    writableMap.putString("expYear", this.expirationYear?.toString() ?: "")
    writableMap.putString("postalCode", this.postalCode ?: "")
    writableMap.putString("countryCode", this.country ?: "")
    writableMap.putBoolean("isDigitalWallet", this.isGooglePay)
    writableMap.putBoolean("productionEnvironment", this.environment == OloPayEnvironment.Production)
    return writableMap
}
