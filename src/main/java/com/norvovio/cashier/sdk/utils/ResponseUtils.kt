/*
 * Turns wallet reply JSON into a PayResponse; any parse error is logged and reported as FAIL
 * rather than thrown.
 */
package com.norvovio.cashier.sdk.utils

import android.net.Uri
import com.norvovio.cashier.sdk.bean.PayResponse
import com.norvovio.cashier.sdk.bean.PayStatus
import org.json.JSONObject

object ResponseUtils {
    fun convertAliPayResp(data: Uri?): PayResponse {
        return try {
            // A null Uri or a missing payResp parameter throws here, so it falls into the same
            // FAIL path as bad JSON.
            val payResp = data?.getQueryParameter("payResp") ?: throw NullPointerException()
            val jo = JSONObject(payResp)
            // valueOf needs the exact enum constant name; an unknown or differently cased status
            // throws and yields FAIL.
            val status = PayStatus.valueOf(jo.getString("status"))
            val msg = jo.getString("msg")
            val obj = jo.getJSONObject("data")
            PayResponse(status, msg, obj)
        } catch (e: Exception) {
            LogUtils.e(e.toString())
            PayResponse(PayStatus.FAIL, "报文解析异常")
        }
    }
    fun convertWeChatPayResp(respStr: String): PayResponse {
        try {
            val jo = JSONObject(respStr)
            val status = PayStatus.valueOf(jo.getString("status"))
            val msg = jo.getString("msg")
            val obj = jo.getJSONObject("data")
            return PayResponse(status, msg, obj)
        } catch (e: Exception) {
            LogUtils.e(e.toString())
        }
        return PayResponse(PayStatus.FAIL, "报文解析异常")
    }
}
