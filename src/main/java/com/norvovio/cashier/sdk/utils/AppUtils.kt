/*
 * Checks whether the wallet app for a PayType is installed by scanning the device's
 * installed-package list for a fixed package name, and reports the host app's own package name.
 * The package name is signed into the Alipay request parameters, and if the lookup fails a fixed
 * placeholder is returned instead of an exception.
 */
package com.norvovio.cashier.sdk.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.norvovio.cashier.sdk.bean.PayType

/**
 * App工具类
 */
object AppUtils {

    const val WECHAT_PACKAGE_NAME = "com.tencent.mm"
    const val ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone"

    /**
     * check third app status
     *
     * @return true if the app for the pay type is installed, else false
     */
    fun checkAppInstalled(context: Context, payType: PayType): Boolean {
        return when (payType) {
            PayType.ALIPAY -> checkAppInstalled(context, ALIPAY_PACKAGE_NAME)
            PayType.WECHAT -> checkAppInstalled(context, WECHAT_PACKAGE_NAME)
        }
    }

    private fun checkAppInstalled(context: Context, pkgName: String): Boolean {
        // Walks every installed package and compares names exactly; an empty list means not
        // installed.
        val pinfo = context.packageManager.getInstalledPackages(0)
        pinfo.let {
            if (it.isEmpty()) return false
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pkgName == pn) {
                    return true
                }
            }
            return false
        }
    }

    fun getCurrentPkgName(context: Context): String {
        // 1.获取包管理者
        val pm: PackageManager = context.packageManager
        try {
            // 2.获取包的基本信息
            val packageInfo: PackageInfo = pm.getPackageInfo(
                context.packageName,
                0
            )
            // 3.返回包名
            return packageInfo.packageName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when getPackageInfo throws; genAliOrderParams then signs and sends this
        // placeholder as pkg_name.
        return "errorPkgName"
    }

}
