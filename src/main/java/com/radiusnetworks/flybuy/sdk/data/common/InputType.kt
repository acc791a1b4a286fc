package com.radiusnetworks.flybuy.sdk.data.common

/** What a parking spot identifier is typed as. */
enum class InputType {
    /**
     * Stored by constant name. Renaming a constant makes stored rows of it read back as
     * ALPHANUMERIC.
     */
    ALPHANUMERIC, NUMERIC;

    companion object {
        /** Unknown or missing values are read as ALPHANUMERIC. */
        fun from(value: String?): InputType = values().firstOrNull { it.name.equals(value, true) } ?: ALPHANUMERIC
    }
}
