/*
 * Bridges the Flutter engine to native code over three kinds of channels. A payment MethodChannel
 * hands each call's arguments to WXEntryActivity and answers Dart later from onActivityResult, so
 * the Result has to be held across that activity round trip. An RTM MethodChannel is served by
 * AgoraMethodCallHandler, whose callbacks push events into one of two EventChannels. Their sinks
 * exist only while Dart listens, so events sent before onListen or after onCancel are dropped.
 */
package com.mimeren.icare

import android.content.Intent
import com.mimeren.icare.agora.AgoraMethodCallHandler
import com.mimeren.icare.wxapi.WXEntryActivity
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.Serializable

class MainActivity : FlutterActivity(), MethodChannel.MethodCallHandler {
    /**
     * Pending reply for the payment channel, set in onMethodCall and cleared once onActivityResult
     * has answered it.
     */
    private var result: MethodChannel.Result? = null
    /**
     * Both sinks are set and cleared by the stream handlers below; while one is null, the ?. calls
     * simply discard the event.
     */
    private var rtmEventSink: EventChannel.EventSink? = null
    private var msgEventSink: EventChannel.EventSink? = null

    /**
     * The same strings serve as the Dart argument names and as the Intent extra keys.
     */
    companion object {
        const val NORVOVIO_CHANNEL = "icare.flutter.io/norvovio_plugin"
        const val WECHAT_METHOD = "goWechatPay"
        const val ALIPAY_METHOD = "goAliPay"
        const val PSC_APP_ID = "PSC_APP_ID"
        const val PSC_SECRET = "PSC_SECRET"
        const val APP_ID = "APP_ID"
        const val NOTIFY_URL = "NOTIFY_URL"
        const val ORDER_NO = "ORDER_NO"
        const val AMOUNT = "AMOUNT"
        const val TYPE = "TYPE"
        private const val REQUEST_CODE = 300

        // RTM Channel 定义
        private const val RTM_EVENT_CHANNEL = "io.agora.rtm.event.channel"
        private const val RTM_MESSAGE_EVENT_CHANNEL = "io.agora.rtm.message.channel"
        private const val RTM_CHANNEL = "io.agora.rtm.channel"
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        MethodChannel(flutterEngine.dartExecutor, NORVOVIO_CHANNEL)
            .setMethodCallHandler(this)

        // 定义RTM EventChannel
        val rtmEventChannel = EventChannel(flutterEngine.dartExecutor, RTM_EVENT_CHANNEL)
        // 定义RTM 信息EventChannel
        val rtmMsgEventChannel = EventChannel(flutterEngine.dartExecutor, RTM_MESSAGE_EVENT_CHANNEL)

        // 定义RTM MethodChannel
        val rtmChannel = MethodChannel(flutterEngine.dartExecutor, RTM_CHANNEL)

        // The first three callbacks all feed the RTM event stream and the fourth feeds the message
        // stream. Each hops to the UI thread because Flutter event sinks must be called on the
        // platform main thread.
        rtmChannel.setMethodCallHandler(AgoraMethodCallHandler(this,
                {event -> runOnUiThread { rtmEventSink?.success(event) } },
                { event -> runOnUiThread { rtmEventSink?.success(event) } },
                { event -> runOnUiThread { rtmEventSink?.success(event) } },
                { event -> runOnUiThread { msgEventSink?.success(event) } }))

        // Subscribing from Dart stores the sink; cancelling nulls it so the callbacks above stop
        // emitting.
        rtmEventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                rtmEventSink = events
            }

            override fun onCancel(arguments: Any?) {
                rtmEventSink = null
            }
        })

        rtmMsgEventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                msgEventSink = events
            }

            override fun onCancel(arguments: Any?) {
                msgEventSink = null
            }
        })
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only the latest result is kept. It is answered once, in onActivityResult when
        // WXEntryActivity returns.
        this.result = result
        // Any method name on this channel launches the same activity. call.method goes through as
        // TYPE, for example goWechatPay or goAliPay, and a missing argument becomes a null extra.
        val intent = Intent(activity, WXEntryActivity::class.java)
        intent.putExtra(APP_ID, call.argument<String>(APP_ID))
        intent.putExtra(PSC_APP_ID, call.argument<String>(PSC_APP_ID))
        intent.putExtra(PSC_SECRET, call.argument<String>(PSC_SECRET))
        intent.putExtra(NOTIFY_URL, call.argument<String>(NOTIFY_URL))
        intent.putExtra(ORDER_NO, call.argument<String>(ORDER_NO))
        // Read as Serializable, so a Dart int or double passes through unconverted.
        intent.putExtra(AMOUNT, call.argument<Serializable>(AMOUNT))
        intent.putExtra(TYPE, call.method)
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * Runs for any returning activity, whatever the requestCode. With data null, all three map
     * values are null; if data lacks "code", code is -1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data ?: Intent())
        result?.success(mapOf("code" to data?.getIntExtra("code", -1),
            "msg" to data?.getStringExtra("msg"), "data" to data?.getStringExtra("data")))
        // Cleared because a Flutter Result may be answered only once, so a later activity result
        // finds nothing to reply to.
        result = null
    }
}
