package com.norvovio.cashier.sdk.listener

import com.norvovio.cashier.sdk.bean.PayResponse

/**
 * 支付结果回调
 */
interface OnPayResultListener {

    /**
     * 支付回调
     * @param payResponse 回调实体
     */
    fun onResult(payResponse: PayResponse)
}
