package com.lornetor.events

import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.events.Event

/**
 * Base of the events the SDK's views send to JavaScript.
 */
abstract class OloPayEvent<T : OloPayEvent<T>>(surfaceId: Int, viewTag: Int) : Event<T>(surfaceId, viewTag) {

    /**
     * Dispatches this event through the event dispatcher of the view's UI manager.
     */
    fun emit(context: ReactContext) {
        // If no dispatcher is found for the tag, nothing is dispatched and no error is raised.
        UIManagerHelper.getEventDispatcherForReactTag(context, viewTag)?.dispatchEvent(this)
    }
}
