package com.radiusnetworks.flybuy.sdk.util

import android.content.Context

/**
 * Holds the one instance of a class, made on first use by [creator] (a private constructor taking
 * [A]). Every caller uses [getInstance] without an argument, so [A] is [Unit].
 */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    /**
     * Double-checked: the second read under the lock makes creator run at most once.
     */
    @Suppress("UNCHECKED_CAST")
    fun getInstance(): T =
        instance ?: synchronized(this) {
            instance ?: creator(Unit as A).also { instance = it }
        }
}

/** The target SDK version of the app this context belongs to. */
fun Context.targetSdkVersion(): Int = applicationInfo.targetSdkVersion
