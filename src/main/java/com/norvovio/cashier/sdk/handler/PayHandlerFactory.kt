/*
 * Builds the single IPayHandler implementation, which is bound to the given activity.
 */
package com.norvovio.cashier.sdk.handler

import android.app.Activity

/**
 * 支付 Handler 生成工厂
 */
object PayHandlerFactory {
  fun createPayHandler(activity: Activity): IPayHandler {
    return PayHandlerImpl(activity)
  }
}
