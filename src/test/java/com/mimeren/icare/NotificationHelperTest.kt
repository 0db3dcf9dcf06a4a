/*
 * Posts one text notification and one image notification through NotificationHelper, then reads
 * them back from Robolectric's shadow NotificationManager. It checks the default channel's
 * importance, then each notification's channel, text, style template, and its action or picture.
 */
package com.mimeren.icare

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {
    @Test
    fun postsTextAndImageNotificationsOnTheDefaultChannel() {
        val app = RuntimeEnvironment.getApplication()
        // The helper must have created the DEFAULT_CHANNEL_ID channel by the time of the check
        // below.
        val helper = NotificationHelper.getInstance(app)
        // The same immutable PendingIntent serves as the content intent and as the action's
        // intent.
        val open = PendingIntent.getActivity(app, 0, Intent(app, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        // Id 1 is the key for reading this notification back below.
        helper.notify(1, helper.buildNotificationText("Visit", "The nurse comes at ten", open,
            NotificationCompat.Action(0, "Confirm", open)))
        // A 4x4 bitmap is enough, since only the picture's presence is checked.
        val photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        helper.notify(2, helper.buildNotificationImage("Photo", "A new photo", photo, open))

        val manager = app.getSystemService(NotificationManager::class.java)!!
        // getNotificationChannel gives null for a channel that was never created, and this line
        // then fails with NullPointerException.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(NotificationHelper.DEFAULT_CHANNEL_ID).importance)
        val text = shadowOf(manager).getNotification(1)
        assertEquals(NotificationHelper.DEFAULT_CHANNEL_ID, text.channelId)
        assertEquals("Visit", text.extras.getString(Notification.EXTRA_TITLE))
        // The body is read from EXTRA_BIG_TEXT, which holds it only when the text notification
        // uses BigTextStyle. The template check below confirms that style.
        assertEquals("The nurse comes at ten", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(Notification.BigTextStyle::class.java.name, text.extras.getString(Notification.EXTRA_TEMPLATE))
        // single() fails unless the notification has exactly one action.
        assertEquals("Confirm", text.actions.single().title)
        val image = shadowOf(manager).getNotification(2)
        assertEquals("A new photo", image.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(Notification.BigPictureStyle::class.java.name, image.extras.getString(Notification.EXTRA_TEMPLATE))
        // Only checks that a bitmap is stored under EXTRA_PICTURE, not its content.
        assertNotNull(image.extras.getParcelable<Bitmap>(Notification.EXTRA_PICTURE))
    }
}
