/*
 * Initializes the map SDK once per process, recording privacy consent before initialize; a
 * BaiduMapSDKException is printed and swallowed so startup continues.
 */
package com.mimeren.icare

import android.app.Application
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.common.BaiduMapSDKException

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        try {
            SDKInitializer.setAgreePrivacy(this, true)
            SDKInitializer.initialize(this)
        } catch (e: BaiduMapSDKException) {
            e.printStackTrace()
        }
    }

}
