package com.radiusnetworks.flybuy.sdk.notify.model

/** Analytics event names, stored and uploaded as written. */
enum class EventType {
    /**
     * Lowercase because name() is what is stored and uploaded. Renaming a constant makes stored
     * rows fail valueOf.
     */
    notification_clicked,
    notification_triggered,
}
