/*
 * Starts a payment either by launching a WeChat mini program through the WeChat OpenSDK or by
 * opening an Alipay URL, then turns the reply into a PayResponse for the caller's listener. init
 * must run first, since it creates the lateinit IWXAPI that the WeChat paths use. pay stores the
 * request and listener as the pending payment. Replies come in through parseResp, which routes by
 * the stored pay type: Alipay intents are converted directly, while WeChat ones go through the API
 * to onResp. Each result path calls the listener and clears the stored pair, which frees the
 * handler for the next pay.
 */
package com.norvovio.cashier.sdk.handler

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.norvovio.cashier.sdk.bean.PayRequest
import com.norvovio.cashier.sdk.bean.PayResponse
import com.norvovio.cashier.sdk.bean.PayStatus
import com.norvovio.cashier.sdk.bean.PayType
import com.norvovio.cashier.sdk.constants.PayConstants
import com.norvovio.cashier.sdk.listener.OnPayResultListener
import com.norvovio.cashier.sdk.utils.AppUtils
import com.norvovio.cashier.sdk.utils.LogUtils
import com.norvovio.cashier.sdk.utils.RequestUtils
import com.norvovio.cashier.sdk.utils.ResponseUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.security.NoSuchAlgorithmException

class PayHandlerImpl(private val activity: Activity) : IPayHandler, IWXAPIEventHandler {

  /**
   * Set together with onPayResultListener in pay and cleared together once a result is delivered;
   * both non-null means a payment is pending.
   */
  private var payRequest: PayRequest? = null
  private var onPayResultListener: OnPayResultListener? = null
  private lateinit var api: IWXAPI


  override fun init(appId: String) {
    api = WXAPIFactory.createWXAPI(activity, appId)
    api.registerApp(appId)
    try {
      // A WeChat reply carried by the launching intent reaches onResp, which ignores it unless a
      // payment is pending; failures are only printed.
      api.handleIntent(activity.intent, this)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }


  @Throws(NoSuchAlgorithmException::class)
  override fun pay(payRequest: PayRequest, onPayResultListener: OnPayResultListener) {
    // A second payment while one is pending gets FAIL immediately, and the stored request and
    // listener are left untouched.
    if (this.onPayResultListener != null && this.payRequest != null) {
      onPayResultListener.onResult(PayResponse(PayStatus.FAIL, "上一次支付未完成"))
      return
    }
    // Checked before anything is stored, so a missing app does not leave the handler stuck as
    // pending.
    if (AppUtils.checkAppInstalled(activity, payRequest.payType).not()) {
      onPayResultListener.onResult(PayResponse(PayStatus.FAIL, "未安装支付应用"))
      return
    }
    this.onPayResultListener = onPayResultListener
    this.payRequest = payRequest

    when (payRequest.payType) {
      PayType.ALIPAY -> goAliPay(payRequest)
      PayType.WECHAT -> goWeChatPay(payRequest)
    }
  }

  override fun parseResp(intent: Intent?) {
    if (intent == null)
      return
    activity.intent = intent
    // With no pending payment the intent is ignored.
    if (payRequest != null) {
      when (payRequest!!.payType) {
        PayType.ALIPAY -> handleAliResp(intent)
        PayType.WECHAT -> api.handleIntent(intent, this)
      }

    }
  }

  @Throws(NoSuchAlgorithmException::class)
  private fun goWeChatPay(payRequest: PayRequest) {
    // Logs a copy with the secret masked.
    LogUtils.i("goWeChatPay App params:${payRequest.copy(pscAppSecret = "***")}")
    val req = WXLaunchMiniProgram.Req()
    req.userName = PayConstants.WECHAT_MINI_APP_ID
    // The mini program page path gets the order parameters from RequestUtils appended.
    req.path =
      PayConstants.WECHAT_MINI_PATH + RequestUtils.genWeChatOrderParams(payRequest)
    LogUtils.i("goWeChatPay SDK PATH:" + req.path)
    // 正式版小程序
    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
    api.sendReq(req)
  }

  @Throws(NoSuchAlgorithmException::class)
  private fun goAliPay(payRequest: PayRequest) {
    LogUtils.i("goAliPay:${payRequest.copy(pscAppSecret = "***")}")
    val payUrl = PayConstants.ALIPAY_SCHEME_URL + RequestUtils.genAliOrderParams(payRequest, activity)
    LogUtils.i("goAliPay SDK PATH:$payUrl")
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(payUrl))
    // The result is read later from the data URI of an intent passed to parseResp.
    activity.startActivity(intent)
  }


  /**
   * Requests from WeChat are not handled.
   */
  override fun onReq(req: BaseReq) {

  }

  override fun onResp(resp: BaseResp) {
    // Only mini program launch responses are handled; other response types are ignored.
    if (resp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
      val extMsg = (resp as WXLaunchMiniProgram.Resp).extMsg
      LogUtils.i("goWeChatPay mini resp:$extMsg")
      // Without a pending payment the response is dropped; otherwise the listener is called once
      // and the pending state is cleared.
      onPayResultListener?.let {
        val cashierResp = ResponseUtils.convertWeChatPayResp(extMsg)
        LogUtils.i("goWeChatPay SDK resp:$cashierResp")
        it.onResult(cashierResp)
        onPayResultListener = null
        payRequest = null
      }
    }
  }

  private fun handleAliResp(intent: Intent) {
    val aliResp = intent.data
    LogUtils.i("goAliPay H5 resp:" + intent.data)
    // The intent's data URI is converted only while a payment is pending; afterwards both fields
    // are reset so pay can run again.
    onPayResultListener?.let {
      val cashierResp = ResponseUtils.convertAliPayResp(aliResp)
      LogUtils.i("goAliPay SDK resp:$cashierResp")
      it.onResult(cashierResp)
      onPayResultListener = null
      payRequest = null
    }
  }
}
