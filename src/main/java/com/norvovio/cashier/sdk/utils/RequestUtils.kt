/*
 * Builds the query string that carries a signed pay order, with one format per wallet. Both
 * methods collect the order fields in insertion order and add notify_url only when it is present.
 * They then sign everything collected so far with SignatureUtils and append the sign last.
 */
package com.norvovio.cashier.sdk.utils

import android.content.Context
import android.net.Uri
import com.norvovio.cashier.sdk.bean.PayRequest
import java.security.NoSuchAlgorithmException

object RequestUtils {
    @Throws(NoSuchAlgorithmException::class)
    fun genWeChatOrderParams(payRequest: PayRequest): String {
        val map = mutableMapOf(
            "psc_app_id" to payRequest.pscAppId,
            "timestamp" to System.currentTimeMillis(),
            "merchant_order_no" to payRequest.orderNo,
            "payment_method" to payRequest.payType.toString(),
            "order_amount" to payRequest.amount
        )
        if(!payRequest.notifyUrl.isNullOrEmpty()) {
            map["notify_url"] = Uri.encode(payRequest.notifyUrl)
        }
        // The sign is computed before it is put in the map, so it covers every other field but not
        // itself.
        map["sign"] = SignatureUtils.getSignature(map, payRequest.pscAppSecret)
        val builder = StringBuilder()
        for (mutableEntry in map) {
            builder.append("&")
            builder.append(mutableEntry.key).append("=").append(mutableEntry.value)
        }
        // Every pair is prefixed with &, and the first & becomes ?, giving
        // ?psc_app_id=...&timestamp=...&sign=...
        return builder.toString().replaceFirst("&", "?")
    }

    @Throws(NoSuchAlgorithmException::class)
    fun genAliOrderParams(payRequest: PayRequest, context: Context): String {
        val map = mutableMapOf(
            "psc_app_id" to payRequest.pscAppId,
            "timestamp" to System.currentTimeMillis(),
            "merchant_order_no" to payRequest.orderNo,
            "payment_method" to payRequest.payType.toString(),
            "order_amount" to payRequest.amount
        )
        if(!payRequest.notifyUrl.isNullOrEmpty()) {
            map["notify_url"] = Uri.encode(payRequest.notifyUrl)
        }
        map["pkg_name"] = AppUtils.getCurrentPkgName(context)
        map["sign"] = SignatureUtils.getSignature(map, payRequest.pscAppSecret)
        val builder = StringBuilder("?payReq=")
        for (entry in map.entries) {
            builder.append(",").append(entry.key).append("->").append(entry.value)
        }
        // The prefix has no comma, so only the leading comma is dropped:
        // ?payReq=psc_app_id->x,timestamp->...,sign->y.
        return builder.toString().replaceFirst(",", "")
    }

}
