/*
 * Runs one payment through the cashier SDK and reports the outcome to the activity that launched
 * it. onCreate creates a pay handler initialised with the APP_ID extra, reads the order extras and
 * dispatches on TYPE to goWechatPay or goAliPay. Each of these builds a PayRequest with its pay
 * type. The SDK listener turns SUCCESS into result code 101 and FAIL into 102, with code, msg and
 * data extras, and then finishes. Responses arriving through onNewIntent go to the handler's
 * parseResp. A second onResume before a listener has finished the activity ends it with code 103.
 */
package com.mimeren.icare.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.mimeren.icare.R
import com.norvovio.cashier.sdk.bean.PayRequest
import com.norvovio.cashier.sdk.bean.PayResponse
import com.norvovio.cashier.sdk.bean.PayStatus
import com.norvovio.cashier.sdk.bean.PayType
import com.norvovio.cashier.sdk.handler.IPayHandler
import com.norvovio.cashier.sdk.handler.PayHandlerFactory
import com.norvovio.cashier.sdk.listener.OnPayResultListener
import com.norvovio.cashier.sdk.utils.LogUtils
import java.security.NoSuchAlgorithmException

class WXEntryActivity : AppCompatActivity() {
  /**
   * Becomes true after the first onResume, so any later resume is treated as a return from the
   * payment app.
   */
  private var resumedBefore: Boolean = false
  private var payHandler: IPayHandler? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_wxentry)
    // Falls back to the package name when there is no APP_ID extra.
    val appId = intent.extras?.getString("APP_ID") ?: this.packageName
    if (payHandler == null) {
      // Errors are only printed. If creation throws, payHandler stays null and the later pay calls
      // are skipped by the safe call.
      try {
        payHandler = PayHandlerFactory.createPayHandler(this)
        payHandler?.init(appId)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
    // These extras must be present, because !! throws on a missing value or a missing extras
    // bundle; getDouble below yields 0.0 when AMOUNT is absent.
    val pscAppId = intent.extras?.getString("PSC_APP_ID")!!
    val pscSecret = intent.extras?.getString("PSC_SECRET")!!
    val notifyUrl = intent.extras?.getString("NOTIFY_URL")!!
    val orderNo = intent.extras?.getString("ORDER_NO")!!
    val amount = intent.extras?.getDouble("AMOUNT")!!
    val type = intent.extras?.getString("TYPE") ?: ""
    // The accepted values match the plugin's method names. Any other value, including a missing
    // TYPE mapped to "", throws.
    when(type) {
      "goWechatPay" -> {
        goWechatPay(pscAppId, pscSecret, orderNo, amount, notifyUrl)
      }
      "goAliPay" -> {
        goAliPay(pscAppId, pscSecret, orderNo, amount, notifyUrl)
      }
      else -> {
        throw Exception("Wrong method of payment")
      }
    }
    LogUtils.setDebugMode(true)

  }

  override fun onResume() {
    super.onResume()
    // Coming back to the foreground after the payment app without a result means the state is unknown
    if (resumedBefore){
      val intent = Intent()
      intent.putExtra("code", 103)
      setResult(103 ,intent.putExtra("msg" , "未知状态"))
      finish()
    } else {
      resumedBefore = true
    }
  }

  /**
   * Payment responses delivered as a new intent to this activity are handed to the SDK handler for
   * parsing.
   */
  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    payHandler?.parseResp(intent)
  }

  @Throws(NoSuchAlgorithmException::class)
  fun goAliPay(pscAppId:String, pscSecret:String, orderNo:String, amount:Double, notifyUrl:String) {
    val request = PayRequest(pscAppId, pscSecret, PayType.ALIPAY, amount, orderNo, notifyUrl)
    // Only SUCCESS and FAIL set a result and finish. Other statuses leave the activity open, so a
    // later resume can report code 103 instead.
    payHandler?.pay(request, object : OnPayResultListener {
      override fun onResult(payResponse: PayResponse) {
        when (payResponse.payStatus) {
          PayStatus.SUCCESS -> {
            // 支付成功
            println("支付成功")
            //支付成功回调
            val intent = Intent()
            // The code extra repeats the result code so that the plugin can read it from the data
            // intent as "code".
            intent.putExtra("code", 101)
            intent.putExtra("msg" , payResponse.msg)
            // The response data is sent as its toString form, which the plugin reads back as a
            // string extra.
            setResult(101, intent.putExtra("data", payResponse.data.toString()))
            finish()
          }
          PayStatus.FAIL -> {
            // 支付失败
            println("支付失败")
            //支付失败回调
            val intent = Intent()
            intent.putExtra("code", 102)
            intent.putExtra("msg" , payResponse.msg)
            setResult(102,intent.putExtra("data" , payResponse.data.toString()))
            finish()
          }
          else -> {}
        }
      }
    })
  }

  @Throws(NoSuchAlgorithmException::class)
  fun goWechatPay(pscAppId:String, pscSecret:String, orderNo:String, amount:Double, notifyUrl:String) {
    // Same flow as goAliPay, with PayType.WECHAT as the only difference.
    val request = PayRequest(pscAppId, pscSecret, PayType.WECHAT, amount, orderNo, notifyUrl)

    payHandler?.pay(request, object : OnPayResultListener {
      override fun onResult(payResponse: PayResponse) {
        when (payResponse.payStatus) {
          PayStatus.SUCCESS -> {
            // 支付成功
            println("支付成功")
            //支付成功回调
            val intent = Intent()
            intent.putExtra("code", 101)
            intent.putExtra("msg" , payResponse.msg)
            setResult(101 ,intent.putExtra("data", payResponse.data.toString()))
            finish()
          }
          PayStatus.FAIL -> {
            // 支付失败
            println("支付失败")
            //支付失败回调
            val intent = Intent()
            intent.putExtra("code", 102)
            intent.putExtra("msg" , payResponse.msg)
            setResult(102, intent.putExtra("data", payResponse.data.toString()))
            finish()
          }
          else -> {}
        }
      }
    })
  }
}
