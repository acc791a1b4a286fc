package com.radiusnetworks.flybuy.api.model

/** How often a campaign may be shown: once ever, or at most once a day. */
enum class NotifyRepeatability {
    once,
    daily,
}
