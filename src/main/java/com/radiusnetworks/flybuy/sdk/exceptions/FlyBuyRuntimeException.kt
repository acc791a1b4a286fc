/*
 * Unchecked exception that carries only a message, with no cause attached.
 */
package com.radiusnetworks.flybuy.sdk.exceptions

class FlyBuyRuntimeException(message: String) : RuntimeException(message)
