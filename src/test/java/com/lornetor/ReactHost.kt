/*
 * Supplies the React Native pieces the tests need without a running bridge. proxy builds any
 * interface from a lambda that sees only the method name and its arguments. ReactHost uses it for
 * an event dispatcher that records events and a UI manager that looks views up in the views map,
 * which createView fills. RecordingPromise keeps either the resolved value or the rejected code
 * and message. data replays an event into a throwaway emitter to get the map the event would send.
 */
package com.lornetor

import android.os.Looper
import android.view.View
import com.facebook.react.bridge.JSIModuleType
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UIManager
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.IllegalViewOperationException
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.uimanager.events.EventDispatcherProvider
import com.facebook.react.uimanager.events.RCTEventEmitter
import java.lang.reflect.Proxy
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Reflection passes null args for a method with no parameters, so they are turned into an empty
 * array and answer always gets an array.
 */
inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        answer(method.name, args ?: emptyArray())
    } as T

/** Plays React Native's part: a bridgeless context whose UI manager resolves views by tag and whose
 * event dispatcher collects the events. */
class ReactHost {
    val views = mutableMapOf<Int, View>()
    val events = mutableListOf<Event<*>>()
    var onEvent: (Event<*>) -> Unit = {}
    /**
     * Each dispatched event is recorded and then passed to onEvent. Every other dispatcher call
     * does nothing and returns null.
     */
    private val dispatcher = proxy<EventDispatcher> { name, args ->
        if (name == "dispatchEvent") (args[0] as Event<*>).also { events.add(it); onEvent(it) }
        null
    }
    /** Like the bridge's UI manager, resolveView throws for a tag that holds no view. */
    private val uiManager = proxy<UIManager> { name, args ->
        if (name == "resolveView") views[args[0]] ?: throw IllegalViewOperationException("Trying to resolve view with tag ${args[0]} which doesn't exist")
        else null
    }
    val context: ReactApplicationContext = object : ReactApplicationContext(RuntimeEnvironment.getApplication()), EventDispatcherProvider {
        override fun isBridgeless() = true
        // Returns the same UI manager for every module type.
        override fun getJSIModule(moduleType: JSIModuleType) = uiManager
        override fun getEventDispatcher() = dispatcher
    }
    val themedContext = ThemedReactContext(context, RuntimeEnvironment.getApplication(), "App", 1)

    @Suppress("UNCHECKED_CAST")
    fun <V : View> createView(manager: ViewManager<*, *>, tag: Int, props: JavaOnlyMap): V {
        val view = (manager as ViewManager<V, *>).createView(tag, themedContext, ReactStylesDiffMap(props), null,
            JSResponderHandler())
        // Registering the view under its tag is what lets resolveView find it later.
        views[tag] = view
        return view
    }
}

/** A promise that records how it settled. */
class RecordingPromise {
    var value: Any? = null
    var code: String? = null
    var message: String? = null
    val promise = proxy<Promise> { name, args ->
        if (name == "resolve") value = args[0] else { code = args[0] as String; message = args[1] as String }
        null
    }

    fun await(): RecordingPromise {
        val end = System.currentTimeMillis() + 10_000
        // After 10 000 ms the loop returns without failing, so a caller then sees null value and
        // null code.
        while (value == null && code == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return this
    }
}

/** The payload an event hands JavaScript. */
fun Event<*>.data(): WritableMap? {
    var data: WritableMap? = null
    // The event hands its payload to receiveEvent; touches are ignored.
    dispatch(object : RCTEventEmitter {
        override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) { data = event }
        override fun receiveTouches(eventName: String, touches: WritableArray, changedIndices: WritableArray) {}
    })
    return data
}
