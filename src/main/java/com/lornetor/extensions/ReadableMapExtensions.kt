/*
 * Adds readers to React Native's ReadableMap that return a default value or null. The Boolean and
 * String readers check for a missing or null key before reading. The Int, Double and nullable
 * String readers try the read directly and swallow any exception, returning the default or null
 * instead.
 */
package com.lornetor.extensions

import com.facebook.react.bridge.ReadableMap

fun ReadableMap.getBoolean(name: String, defaultValue: Boolean): Boolean {
    // The default applies when the key is absent or null. Another value is read directly.
    return if (!hasKey(name) || isNull(name)) defaultValue
    else getBoolean(name)
}

fun ReadableMap.getString(name: String, defaultValue: String): String {
    return if (!hasKey(name) || isNull(name)) defaultValue
    else getString(name)!!
}

fun ReadableMap.getInt(name: String, defaultValue: Int): Int {
    var value = defaultValue
    try {
        // Any exception thrown by the read, whatever its cause, leaves defaultValue as the result.
        value = getInt(name)
    } catch (ignored: Exception) {}

    return value
}

fun ReadableMap.getNullableDouble(name: String): Double? {
    var value: Double? = null
    try {
        value = getDouble(name)
    } catch (ignored: Exception) {}

    return value
}

fun ReadableMap.getNullableString(name: String): String? {
    var value: String? = null
    try {
        value = getString(name)
    } catch (ignored: Exception) {}

    return value
}

fun ReadableMap.getNullableInt(name: String): Int? {
    var value: Int? = null
    try {
        value = getInt(name)
    } catch (ignored: Exception) {}

    return value
}
