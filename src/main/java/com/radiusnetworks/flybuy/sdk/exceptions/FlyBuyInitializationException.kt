/*
 * IllegalStateException whose message names the uninitialized class and the call that must come
 * first.
 */
package com.radiusnetworks.flybuy.sdk.exceptions

class FlyBuyInitializationException(className: String, initializationMethod: String) :
    IllegalStateException(
        "$className has not been initialized. Make sure to call $initializationMethod before calling this method."
    )
