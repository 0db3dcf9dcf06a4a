/*
 * Stands in for Dart by calling the handlers that an activity's engine registered. call returns an
 * Answer that records how the handler replied. listen collects every event sent to a stream in a
 * list. The top-level await pumps the main looper, so replies that other threads post there
 * through runOnUiThread get delivered.
 */
package com.mimeren.icare

import android.os.Looper
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side of the channels that a MainActivity's engine holds. */
class DartSide(private val activity: MainActivity) {
    /**
     * A getter, so it reads the activity's engine on each use.
     */
    private val messenger get() = activity.flutterEngine.dartExecutor

    class Answer : MethodChannel.Result {
        var done = false
        var value: Any? = null
        var errorCode: String? = null
        var notImplemented = false

        override fun success(result: Any?) {
            // Only success rejects a second reply. A second error or notImplemented just
            // overwrites the fields.
            check(!done) { "Reply already submitted" }
            value = result
            done = true
        }

        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
            this.errorCode = errorCode
            done = true
        }

        override fun notImplemented() {
            notImplemented = true
            done = true
        }

        /**
         * Returns this same Answer, so a call can chain await and then read its fields.
         */
        fun await() = also { await { done } }
    }

    /**
     * Returns as soon as onMethodCall returns. done stays false if the handler replies later from
     * another thread.
     */
    fun call(channel: String, method: String, arguments: Map<String, Any?>) = Answer().also {
        (messenger.getMessageHandler(channel) as MethodChannel.MethodCallHandler).onMethodCall(MethodCall(method, arguments), it)
    }

    /**
     * The arguments passed to onListen are null; events are added in the order the sink receives
     * them.
     */
    fun listen(channel: String) = mutableListOf<Any?>().also { events ->
        (messenger.getMessageHandler(channel) as EventChannel.StreamHandler).onListen(null, EventChannel.EventSink { events.add(it) })
    }
}

/** Runs the main looper until the condition holds, for what other threads post to it. */
fun await(condition: () -> Boolean) {
    // A five-second limit; past it, check throws IllegalStateException and fails the test.
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
        // Runs the tasks posted to the main looper, such as replies that the RTM callbacks send
        // through runOnUiThread.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
