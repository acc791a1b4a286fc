package com.lornetor.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * Sent when the card form's validity flips; the manager exports it under Name.
 */
class FormValidEvent(surfaceId: Int, viewTag: Int, private val isValid: Boolean) :
    OloPayEvent<FormValidEvent>(surfaceId, viewTag) {

    override fun getEventName(): String {
        return Name
    }

    /**
     * JavaScript receives {isValid} under the event name onFormCompleteEvent.
     */
    override fun getEventData(): WritableMap {
        val data = Arguments.createMap()
        data.putBoolean("isValid", isValid)
        return data
    }

    companion object {
        const val Name = "onFormCompleteEvent"
    }
}
