/*
 * Bridges Dart method calls to one RtmClient, which the first "login" call creates with that
 * call's appId and which later calls reuse. Every supported call hands the client a callback from
 * answer, so Dart gets exactly one success or error for it. Listener events go straight to the
 * constructor's callbacks as maps. Each map carries an "event" name, except incoming messages.
 */
package com.mimeren.icare.agora

import android.app.Activity
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import io.agora.rtm.SendMessageOptions
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Answers the Dart calls on the RTM MethodChannel through one RtmClient, and hands the client's
 * events on: connection, peer status and token events to the first three callbacks, peer messages
 * to the fourth.
 */
class AgoraMethodCallHandler(
    private val activity: Activity,
    private val connectionStateCallback: (Map<String, Any?>) -> Unit,
    private val peersStatusCallback: (Map<String, Any?>) -> Unit,
    private val tokenExpiredCallback: (Map<String, Any?>) -> Unit,
    private val messageCallback: (Map<String, Any?>) -> Unit
) : MethodChannel.MethodCallHandler, RtmClientListener {
    /**
     * Assigned only in onMethodCall and never cleared, so after logout the same client serves the
     * next login.
     */
    private var rtmClient: RtmClient? = null

    companion object {
        /**
         * Checked before the login state, so a method outside this set gets notImplemented even
         * when no client exists yet.
         */
        private val METHODS = setOf("login", "logout", "sendMessageToPeer", "subscribePeersOnlineStatus")
        /**
         * Public so that tests can compare the error code Dart receives.
         */
        const val NOT_LOGGED_IN = "NOT_LOGGED_IN"
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // The client is created before the dispatch below, so the first login finds a client. A
        // later login that names another appId still reuses the first client.
        if (call.method == "login" && rtmClient == null) {
            rtmClient = RtmClient.createInstance(activity, call.argument<String>("appId"), this)
        }
        val client = rtmClient
        val callback = answer(result)
        when {
            call.method !in METHODS -> result.notImplemented()
            // Reached when any of the other three methods comes before the first login. The answer
            // is given at once, on the calling thread.
            client == null -> result.error(NOT_LOGGED_IN, "login first", null)
            call.method == "login" -> client.login(call.argument("token"), call.argument("userId"), callback)
            call.method == "logout" -> client.logout(callback)
            // Sends with default options. The else branch below needs a "peerIds" list: without
            // one, !! throws out of onMethodCall and Dart gets no answer.
            call.method == "sendMessageToPeer" -> client.sendMessageToPeer(call.argument("peerId"),
                client.createMessage(call.argument("text")), SendMessageOptions(), callback)
            else -> client.subscribePeersOnlineStatus(call.argument<List<String>>("peerIds")!!.toSet(), callback)
        }
    }

    // The SDK calls back on its own thread; Dart is answered on the UI thread.
    private fun answer(result: MethodChannel.Result) = object : ResultCallback<Void> {
        override fun onSuccess(responseInfo: Void?) {
            activity.runOnUiThread { result.success(null) }
        }

        override fun onFailure(errorInfo: ErrorInfo) {
            activity.runOnUiThread {
                // The error code is the SDK's integer code as decimal text. For example, code 3
                // becomes "3".
                result.error(errorInfo.errorCode.toString(), errorInfo.errorDescription, null)
            }
        }
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        // Runs on the thread the client reports from, with no switch to the UI thread.
        connectionStateCallback(mapOf("event" to "onConnectionStateChanged", "state" to state, "reason" to reason))
    }

    override fun onPeersOnlineStatusChanged(peersStatus: Map<String, Int>) {
        peersStatusCallback(mapOf("event" to "onPeersOnlineStatusChanged", "peersStatus" to peersStatus))
    }

    override fun onTokenExpired() {
        tokenExpiredCallback(mapOf("event" to "onTokenExpired"))
    }

    override fun onMessageReceived(message: RtmMessage, peerId: String) {
        // This map has no "event" key, unlike the other three kinds of event.
        messageCallback(mapOf("peerId" to peerId, "text" to message.text))
    }
}
