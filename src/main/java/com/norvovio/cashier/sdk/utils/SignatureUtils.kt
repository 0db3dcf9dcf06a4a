/*
 * Signs request parameters by sorting the keys and joining key=value pairs with no separator. It
 * takes the SHA-1 hex digest of that string, then returns the MD5 hex of the digest plus the
 * secret.
 */
package com.norvovio.cashier.sdk.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections

object SignatureUtils {

    @Throws(NoSuchAlgorithmException::class)
    fun getSignature(params: Map<String, Any?>, pscSecret: String): String {
        //参数名ASCII码从小到大排序
        val keys = params.keys.toList()
        // Natural String ordering makes the result independent of map order, so {b=2, a=1} becomes
        // a=1b=2.
        Collections.sort(keys)
        //key=value的形式依次拼接参数，跳过值为null的参数
        val sb = StringBuilder()
        for (i in keys.indices) {
            val key = keys[i]
            if (params[key] == null) continue
            sb.append(key)
            sb.append("=")
            sb.append(params[key])
        }
        val str = sb.toString()
        //SHA1，得到安全摘要（16进制字符组成的字符串）
        val s = sha1(str)
        // The 40-character SHA-1 hex joined with the secret is hashed again, giving 32 lowercase
        // hex characters.
        return md5(s + pscSecret)
    }

    @Throws(NoSuchAlgorithmException::class)
    private fun md5(str: String): String {
        val md5 = MessageDigest.getInstance("MD5")
        val bs = md5.digest(str.toByteArray())
        return toHex(bs)
    }


    @Throws(NoSuchAlgorithmException::class)
    private fun sha1(str: String): String {
        val sha1 = MessageDigest.getInstance("SHA-1")
        val bs = sha1.digest(str.toByteArray())
        return toHex(bs)
    }

    private fun toHex(byteArray: ByteArray): String {
        val sb = StringBuilder()
        byteArray.forEach { b ->
            val hex = Integer.toHexString(b.toInt() and 0xFF)
            if (hex.length == 1) {
                sb.append("0").append(hex)
            } else {
                sb.append(hex)
            }
        }
        return sb.toString()
    }

}
