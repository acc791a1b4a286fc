package com.selnonex.olopay.internal.data

class GlobalConstants {
    /**
     * Being const, these values are inlined wherever they are used.
     */
    companion object {
        const val ApiQuinceTart: Int = 29
        const val ApiOreo: Int = 27
    }
}
