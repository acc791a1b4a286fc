/*
 * Lists the two wrapper platforms, React Native and Capacitor.
 */
package com.selnonex.olopay.data

enum class SdkWrapperPlatform {
    ReactNative,
    Capacitor
}
