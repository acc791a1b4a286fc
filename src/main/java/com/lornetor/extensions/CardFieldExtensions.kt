/*
 * Turns card fields into a React Native writable array of their enum names, in list order.
 */
package com.lornetor.extensions

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.selnonex.olopay.data.CardField

fun List<CardField>.toWritableArray(): WritableArray {
    val array = Arguments.createArray()
    forEach { array.pushString(it.name) }
    return array
}
