package com.selnonex.olopay.internal.data

/**
 * Builds the metadata attached to a payment method: where its details were entered.
 */
internal class MetadataGenerator(private val source: PaymentMethodSource) {
    operator fun invoke(): Map<String, String> {
        // One key, Source, holding the enum constant's name, for example FormInput.
        return mapOf("Source" to source.name)
    }
}
