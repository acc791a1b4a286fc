/*
 * Holds two Android API levels from Build.VERSION_CODES as compile-time constants.
 */
package com.selnonex.olopay.internal.data

import android.os.Build

class GlobalConstants {
    companion object {
        const val ApiQuinceTart: Int = Build.VERSION_CODES.Q
        const val ApiOreo: Int = Build.VERSION_CODES.O_MR1
    }
}
