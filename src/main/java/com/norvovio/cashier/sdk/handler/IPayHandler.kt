package com.norvovio.cashier.sdk.handler

import android.content.Intent

import com.norvovio.cashier.sdk.bean.PayRequest
import com.norvovio.cashier.sdk.listener.OnPayResultListener

import java.security.NoSuchAlgorithmException

/**
 * 支付处理的接口类
 */
interface IPayHandler {
  /**
   * 初始化
   */
  fun init(appId:String)

  /**
   * 支付动作
   */
  @Throws(NoSuchAlgorithmException::class)
  fun pay(payRequest: PayRequest, onPayResultListener: OnPayResultListener)

  /**
   * 解析支付应用返回的 Intent
   */
  fun parseResp(intent: Intent?)
}
