/*
 * Writes info and error logs under one tag, but only after setDebugMode(true) switches the shared
 * flag on.
 */
package com.norvovio.cashier.sdk.utils

import android.util.Log

/**
 * 日志工具类
 */
object LogUtils {

    private const val TAG = "PSC"

    private var isDebug = false

    fun setDebugMode(debug: Boolean) {
        isDebug = debug
    }

    fun i(info: String) {
        if (isDebug) {
            Log.i(TAG, info)
        }
    }

    fun e(info: String) {
        if (isDebug) {
            Log.e(TAG, info)
        }
    }
}
