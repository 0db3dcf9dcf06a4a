/*
 * Runs MainActivity's payment channel end to end. A Dart call starts WXEntryActivity for a result,
 * and that activity opens WeChat's mini program or an Alipay link. The test then plays the payment
 * app, which answers by sending a new intent back to the entry activity. WeChat is faked as a
 * package signed with the SDK's expected signature plus a provider that records launch requests;
 * Alipay is a bare package with a launcher. pay returns the entry activity's result to
 * MainActivity and then reports what Dart received.
 */
package com.mimeren.icare

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.mimeren.icare.wxapi.WXEntryActivity
import com.norvovio.cashier.sdk.utils.SignatureUtils
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity and Dart side.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = DartSide(main)
    /**
     * AMOUNT is a Double. The tests expect it as the text 12.5 in the WeChat path and in the
     * Alipay link.
     */
    private val order = mapOf("APP_ID" to "wx0123", "PSC_APP_ID" to "psc42", "PSC_SECRET" to "secret",
        "NOTIFY_URL" to "https://shop.example/notify", "ORDER_NO" to "NO20261218", "AMOUNT" to 12.5)
    /**
     * A success reply. Dart is expected to get code 101, with msg copied and the data object
     * re-serialized as a JSON string.
     */
    private val paid = """{"status":"SUCCESS","msg":"paid","data":{"trade_no":"T1"}}"""

    /** WeChat's mini program launch requests, as the SDK hands them to WeChat. */
    class WeChatProvider : ContentProvider() {
        val requests = mutableListOf<List<String>>()
        override fun onCreate() = true
        /**
         * The selection arguments hold the launch request's fields; the WeChat test unpacks the
         * first three as appId, userName and path. Returning no cursor is enough for the request
         * to be recorded.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? {
            requests.add(args!!.toList())
            return null
        }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private fun install(pkg: String, signature: Signature? = null) {
        val pm = shadowOf(app.packageManager)
        // The signature is optional: Alipay is installed without one.
        pm.installPackage(PackageInfo().apply { packageName = pkg; signatures = signature?.let { arrayOf(it) } })
        val launcher = ComponentName(pkg, "$pkg.Launcher")
        pm.addActivityIfNotPresent(launcher)
        // Gives the package a MAIN/LAUNCHER activity, so a launch-intent lookup for it finds one.
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    private fun installWeChat(): WeChatProvider {
        // Reads the SDK's private field by reflection, so the fake WeChat is signed with the value
        // the SDK keeps there.
        val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }
        install("com.tencent.mm", Signature(certificate.get(null) as String))
        // Requests reach weChat.requests only when the SDK queries this authority.
        return Robolectric.setupContentProvider(WeChatProvider::class.java, "com.tencent.mm.sdk.comm.provider")
    }

    /**
     * nextStartedActivity gives null once no started activity remains, which ends the sequence.
     * Each call drains what was started since the last call.
     */
    private fun startedActivities() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** Dart asks for a payment; the payment app, in front, answers or not; Dart gets MainActivity's answer. */
    private fun pay(method: String, paymentApp: (ActivityController<WXEntryActivity>, List<Intent>) -> Unit): Any? {
        // Not awaited: the value is read only after receiveResult hands the entry activity's
        // result to MainActivity.
        val answer = dart.call(MainActivity.NORVOVIO_CHANNEL, method, order)
        // If MainActivity started nothing for result, this gives null and the next line throws.
        val request = shadowOf(main).nextStartedActivityForResult
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, request.intent).setup()
        // When the entry activity already finished during setup, as with no payment app installed,
        // the payment app's step is skipped.
        if (!entry.get().isFinishing) {
            // Pausing and stopping imitates the payment app coming to the front.
            entry.pause().stop()
            paymentApp(entry, startedActivities())
        }
        // Every path must end with the entry activity finishing; otherwise the test fails here.
        assertTrue(entry.get().isFinishing)
        shadowOf(main).receiveResult(request.intent, shadowOf(entry.get()).resultCode, shadowOf(entry.get()).resultIntent)
        // Null when MainActivity never answered Dart.
        return answer.value
    }

    private fun alipayAnswers(payResp: String): (ActivityController<WXEntryActivity>, List<Intent>) -> Unit = { entry, _ ->
        entry.newIntent(Intent(app, WXEntryActivity::class.java)
            .setData(Uri.parse("icare://pay").buildUpon().appendQueryParameter("payResp", payResp).build()))
    }

    @Test
    fun weChatPaymentAnswersDartWithPaid() {
        val weChat = installWeChat()
        val answer = pay(MainActivity.WECHAT_METHOD) { entry, _ ->
            val (appId, userName, path) = weChat.requests.single()
            assertEquals("wx0123", appId)
            assertEquals("YOUR_WECHAT_MINI_APP_ID", userName)
            assertTrue(path, path.startsWith("pages/pay/index?psc_app_id=psc42&"))
            assertTrue(path, path.contains("&merchant_order_no=NO20261218&") && path.contains("&order_amount=12.5&"))
            // The path must end with 32 lowercase hex digits, the length of the MD5 digest the
            // signature test checks.
            assertTrue(path, Regex("&sign=[0-9a-f]{32}$").containsMatchIn(path))

            // extMsg carries the payment reply JSON back from the mini program.
            val resp = WXLaunchMiniProgram.Resp().apply { extMsg = paid }
            // Reports WeChat's package name, so the message is sent as if from WeChat.
            val weChatApp = object : ContextWrapper(app) {
                override fun getPackageName() = "com.tencent.mm"
            }
            MMessageActV2.send(weChatApp, MMessageActV2.Args().apply {
                targetPkgName = app.packageName
                targetClassName = WXEntryActivity::class.java.name
                launchMode = 1
                bundle = Bundle().also(resp::toBundle)
                bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
            })
            // Robolectric records the start instead of performing it, so the last started intent
            // is handed to the entry activity as its new intent.
            entry.newIntent(startedActivities().last())
        }
        // Code 101 with the reply's msg, and its data object serialized back to a JSON string.
        assertEquals(mapOf("code" to 101, "msg" to "paid", "data" to """{"trade_no":"T1"}"""), answer)
    }

    @Test
    fun alipayPaymentAnswersDartWithPaid() {
        install("com.eg.android.AlipayGphone")
        val answer = pay(MainActivity.ALIPAY_METHOD) { entry, started ->
            val link = started.single { it.action == Intent.ACTION_VIEW }.data.toString()
            assertTrue(link, link.startsWith("alipays://platformapi/startapp?"))
            // The link lists fields as key->value pairs joined by commas inside payReq.
            assertTrue(link, link.contains("?payReq=psc_app_id->psc42,") && link.contains(",merchant_order_no->NO20261218,"))
            assertTrue(link, link.contains(",order_amount->12.5,") && Regex(",sign->[0-9a-f]{32}$").containsMatchIn(link))
            alipayAnswers(paid)(entry, started)
        }
        assertEquals(mapOf("code" to 101, "msg" to "paid", "data" to """{"trade_no":"T1"}"""), answer)
    }

    @Test
    fun laterActivityResultsDoNotAnswerDartAgain() {
        // WeChat is not installed in this test, so the payment ends at once; then an unrelated
        // activity result follows.
        pay(MainActivity.WECHAT_METHOD) { _, _ -> }
        val other = Intent(Intent.ACTION_GET_CONTENT)
        main.startActivityForResult(other, 7)
        // Answer.success throws on a second success, so this line fails the test if MainActivity
        // answers Dart again.
        shadowOf(main).receiveResult(other, Activity.RESULT_OK, Intent().putExtra("code", 0))
    }

    @Test
    fun signatureSortsKeysSkipsNullsThenHashes() {
        // md5(sha1hex("amount=12.5order_no=A1") + "secret"), worked out with Python's hashlib
        assertEquals("4ff92b3381b4243131f02fc4fdc632f9",
            SignatureUtils.getSignature(mapOf("order_no" to "A1", "notify" to null, "amount" to 12.5), "secret"))
    }

    @Test
    fun failuresAnswerDartWithTheirCodes() {
        // The missing app gives code 102, with data as the text "null" rather than null.
        val notInstalled = pay(MainActivity.WECHAT_METHOD) { _, _ -> }
        assertEquals(mapOf("code" to 102, "msg" to "未安装支付应用", "data" to "null"), notInstalled)

        install("com.eg.android.AlipayGphone")
        // Returning to the entry activity with no payResp gives code 103 and a real null for data.
        val noAnswer = pay(MainActivity.ALIPAY_METHOD) { entry, _ -> entry.restart().resume() }
        assertEquals(mapOf("code" to 103, "msg" to "未知状态", "data" to null), noAnswer)

        // A reply that is not JSON gives code 102.
        val unreadable = pay(MainActivity.ALIPAY_METHOD, alipayAnswers("{not json"))
        assertEquals(mapOf("code" to 102, "msg" to "报文解析异常", "data" to "null"), unreadable)

        val failed = pay(MainActivity.ALIPAY_METHOD, alipayAnswers("""{"status":"FAIL","msg":"余额不足","data":{}}"""))
        // A FAIL status gives code 102, with the reply's own msg and its empty data object as
        // "{}".
        assertEquals(mapOf("code" to 102, "msg" to "余额不足", "data" to "{}"), failed)
    }
}
