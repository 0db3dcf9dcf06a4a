package com.norvovio.cashier.sdk.bean

import java.io.Serializable

/**
 * 支付请求信息类
 */
data class PayRequest(
  val pscAppId: String,
  val pscAppSecret: String,
  /**
   * 支付类型
   */
  val payType: PayType,

  /**
   * 支付金额
   */
  val amount: Double,

  /**
   * 商户订单号
   */
  val orderNo: String,

  /**
   * 回调 URL
   */
  val notifyUrl: String? = null
) : Serializable
