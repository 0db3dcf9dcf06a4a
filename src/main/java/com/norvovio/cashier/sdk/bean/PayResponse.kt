package com.norvovio.cashier.sdk.bean

import java.io.Serializable

import org.json.JSONObject

/**
 * 支付结果返回信息类
 */
data class PayResponse(
  /**
   * 支付结果枚举
   */
  val payStatus: PayStatus,

  /**
   * 支付结果的文字描述
   */
  val msg: String,

  /**
   * 根据支付结果返回的对应 JSON 数据
   */
  val data: JSONObject? = null
) : Serializable
