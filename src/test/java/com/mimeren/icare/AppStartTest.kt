/*
 * Checks app start. The application has started the map SDK with privacy consent given first. The
 * launcher activity is a MainActivity that registers handlers on four channel names.
 */
package com.mimeren.icare

import android.app.Activity
import com.mimeren.icare.agora.AgoraMethodCallHandler
import io.flutter.plugin.common.EventChannel
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsMapSdkWithConsentAndConnectsChannels() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        // The SDK logs this only when consent was set before initialize; without consent it throws
        // instead.
        assertTrue(ShadowLog.getLogsForTag("SDKInitializer").any { it.msg.contains("with privacy consent") })

        // The launcher is resolved from the package rather than named, so the cast to MainActivity
        // below checks which activity launches the app.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val main = Robolectric.buildActivity(launcher, launch).setup().get() as MainActivity
        val dart = main.flutterEngine.dartExecutor
        // MainActivity itself is the handler for the payment plugin channel.
        assertSame(main, dart.getMessageHandler("icare.flutter.io/norvovio_plugin"))
        assertTrue(dart.getMessageHandler("io.agora.rtm.channel") is AgoraMethodCallHandler)
        // Both event channels must register stream handlers for DartSide.listen to reach them.
        assertTrue(dart.getMessageHandler("io.agora.rtm.event.channel") is EventChannel.StreamHandler)
        assertTrue(dart.getMessageHandler("io.agora.rtm.message.channel") is EventChannel.StreamHandler)
    }
}
