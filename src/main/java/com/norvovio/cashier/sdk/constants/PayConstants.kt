/*
 * Holds the WeChat mini program target, the Alipay launch URL prefix and the JSON keys for
 * responses.
 */
package com.norvovio.cashier.sdk.constants

object PayConstants {

  const val WECHAT_MINI_PATH = "pages/pay/index"

  const val WECHAT_MINI_APP_ID = "YOUR_WECHAT_MINI_APP_ID"

  /**
   * Order parameters are appended straight onto the end of this URL when paying with Alipay.
   */
  const val ALIPAY_SCHEME_URL =
    "alipays://platformapi/startapp?appId=20000067&url=https%3A%2F%2Fcheckout.example%2Fh5%2Fqrc"

  const val RESP_KEY_STATUS = "status"
  const val RESP_KEY_MSG = "msg"
  const val RESP_KEY_DATA = "data"
}
