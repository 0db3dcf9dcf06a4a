/*
 * Bridges a Flutter method channel to the payment activity WXEntryActivity. Each call is packed
 * into an Intent, with the call's method name as TYPE, and launched for a result. The pending
 * Flutter Result is stored in a SparseArray under a request code that grows by one per call. When
 * the activity returns result code 101 or 102, onActivityResult finds that Result and completes it
 * with a map of code, msg and data. The launch only happens while an activity is attached through
 * onAttachedToActivity, which also registers the result listener.
 */
package com.mimeren.icare.utils

import android.app.Activity
import android.content.Intent
import android.util.SparseArray
import com.mimeren.icare.wxapi.WXEntryActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.Serializable

class NorvovioPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {

  private var activity: Activity? = null
  /**
   * Starts at 300 and goes up by one after each launch, so the first call uses 300 and the next
   * uses 301; it is the key into results.
   */
  private var requestCode = 300
  /**
   * Flutter Results still waiting on the payment activity, keyed by request code; onMethodCall
   * adds entries and onActivityResult reads them.
   */
  private lateinit var results: SparseArray<MethodChannel.Result>
  private lateinit var channel: MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    results = SparseArray()
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, NORVOVIO_CHANNEL)
    channel.setMethodCallHandler(this)
  }

  constructor()
  /**
   * Lets a caller supply the activity and a result map directly instead of onAttachedToEngine
   * creating the map.
   */
  constructor(activity: Activity?, results: SparseArray<MethodChannel.Result>) {
    this.activity = activity
    this.results = results
  }
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    val intent = Intent(activity, WXEntryActivity::class.java)
    intent.putExtra(APP_ID, call.argument<String>(APP_ID))
    intent.putExtra(PSC_APP_ID, call.argument<String>(PSC_APP_ID))
    intent.putExtra(PSC_SECRET, call.argument<String>(PSC_SECRET))
    intent.putExtra(NOTIFY_URL, call.argument<String>(NOTIFY_URL))
    intent.putExtra(ORDER_NO, call.argument<String>(ORDER_NO))
    intent.putExtra(AMOUNT, call.argument<Serializable>(AMOUNT))
    // The method name tells the activity which payment to start, matching GOWECHATPAY_METHOD or
    // GOALIPAY_METHOD.
    intent.putExtra(TYPE, call.method)
    // The pending Flutter result is answered in onActivityResult under the same request code
    results.put(requestCode, result)
    // The post-increment launches with the code just stored, then moves the counter on for the
    // next call.
    activity?.startActivityForResult(intent, requestCode++)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    activity = null
  }

  override fun onDetachedFromActivity() {
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onAttachedToActivity(binding)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
    // This registration routes onActivityResult back to this plugin, and a reattach after a
    // configuration change runs it again.
    binding.addActivityResultListener(this)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    onDetachedFromActivity()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    println("onActivityResult${requestCode}")
    // 101 and 102 are the success and failure codes that WXEntryActivity sets; other result codes
    // are ignored here.
    if(resultCode == 101 || resultCode == 102) {
      results[requestCode].success(mapOf("code" to data?.getIntExtra("code",-1),
        "msg" to data?.getStringExtra("msg"),
        "data" to data?.getStringExtra("data")))
    }
    // Returning false reports the result as not consumed, so other listeners still receive it.
    return false
  }

  companion object {
    const val GOWECHATPAY_METHOD: String = "goWechatPay"
    const val GOALIPAY_METHOD: String = "goAliPay"
    const val NORVOVIO_CHANNEL = "icare.flutter.io/norvovio_plugin"
    const val APP_ID = "APP_ID"
    const val PSC_APP_ID = "PSC_APP_ID"
    const val PSC_SECRET = "PSC_SECRET"
    const val NOTIFY_URL = "NOTIFY_URL"
    const val ORDER_NO = "ORDER_NO"
    const val AMOUNT = "AMOUNT"
    const val TYPE = "TYPE"
  }
}
