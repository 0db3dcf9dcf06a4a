/*
 * Defines the two outcomes a payment result can report to callers.
 */
package com.norvovio.cashier.sdk.bean

/**
 * 支付状态的枚举类
 */
enum class PayStatus {
  SUCCESS, FAIL
}
