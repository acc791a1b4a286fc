package com.radiusnetworks.flybuy.sdk.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Only PERMISSION_GRANTED counts; a denied or unknown permission is not granted.
 */
private fun Context.isGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Coarse location alone does not satisfy this.
 */
fun Context.hasFineLocationPermission(): Boolean = isGranted(Manifest.permission.ACCESS_FINE_LOCATION)

/** Background location is a separate permission from Android 10 on; before, fine location covers it. */
fun Context.hasFineAndBackgroundLocationPermissions(): Boolean =
    hasFineLocationPermission() &&
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION))

/** Notifications need a runtime permission from Android 13 on. */
fun Context.hasPostNotificationsPermissions(): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || isGranted(Manifest.permission.POST_NOTIFICATIONS)

/** Scanning for Bluetooth devices needs a runtime permission from Android 12 on. */
fun Context.hasBluetoothScanPermission(): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.S || isGranted(Manifest.permission.BLUETOOTH_SCAN)
