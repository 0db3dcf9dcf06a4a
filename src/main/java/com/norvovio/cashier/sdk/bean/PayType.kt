/*
 * Lists the two payment apps a request can be routed to.
 */
package com.norvovio.cashier.sdk.bean

/**
 * 支付类型的枚举类
 */
enum class PayType {
  WECHAT, ALIPAY
}
