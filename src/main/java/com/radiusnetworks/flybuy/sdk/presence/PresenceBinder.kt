package com.radiusnetworks.flybuy.sdk.presence

import android.os.Binder

/** The binder [PresenceService] hands to clients that bind to it. */
internal class PresenceBinder : Binder()
