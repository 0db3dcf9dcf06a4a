/*
 * Builds and posts high-priority notifications through one process-wide instance. Construction
 * registers a default high-importance channel on API 26 and later, and every builder targets that
 * channel, while older releases get priority and sound set on the builder instead. The public
 * build methods choose a plain or an action variant depending on whether actions were passed, and
 * callers then hand the returned builder to notify to post it.
 */
package com.mimeren.icare

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat

class NotificationHelper private constructor(ctx: Context) : ContextWrapper(ctx) {

    companion object {
        private var notificationHelper: NotificationHelper? = null
        private const val DEFAULT_CHANNEL = "DEFAULT_CHANNEL"
        const val DEFAULT_CHANNEL_ID = "DEFAULT_CHANNEL_ID"

        /**
         * Synchronized so two threads cannot both construct the helper; the first context passed
         * is the one kept, and later contexts are ignored.
         */
        @Synchronized
        fun getInstance(context: Context): NotificationHelper {
            if (notificationHelper == null) {
                notificationHelper = NotificationHelper(context)
            }
            return notificationHelper!!
        }
    }

    /**
     * Filled lazily by getManager and reused afterwards.
     */
    private var manager: NotificationManager? = null
    private val soundUri: Uri? = null

    init {
        // Channels exist only from API 26. There, the importance set here decides heads-up
        // display, not the builder priority, and settings a user has already changed on an
        // existing channel are kept.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(DEFAULT_CHANNEL_ID,DEFAULT_CHANNEL, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.lightColor = Color.YELLOW
            notificationChannel.setShowBadge(true) //桌面图标显示角标
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            getManager().createNotificationChannel(notificationChannel)
        }
    }

    fun getManager():NotificationManager{
        if(manager == null)
           manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return manager!!
    }

    /**
     * Uses the first channel argument, or DEFAULT_CHANNEL_ID when none is given; every caller in
     * this class passes none.
     */
    private fun getNotificationBuilderByChannel(vararg channel:String):NotificationCompat.Builder{
        val tChannel = if(channel.isEmpty()) DEFAULT_CHANNEL_ID else channel[0]
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationCompat.Builder(applicationContext,tChannel)
        }else{
            val builder = NotificationCompat.Builder(this@NotificationHelper, tChannel)
                .setSound(soundUri)
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            }else{
                builder.priority = NotificationCompat.PRIORITY_HIGH
            }
            return builder
        }
    }

    /**
     * Only this text variant sets the badge icon type. Auto-cancel removes the notification when
     * it is tapped.
     */
    private fun buildNotificationText(title: String, body: String, pendingIntent: PendingIntent)
    = getNotificationBuilderByChannel()
        .setAutoCancel(true)
        .setSmallIcon(getSmallIcon())
        .setLargeIcon(getLargeIcon())
        .setContentTitle(title)
        .setContentText(body)
        .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
        .setContentIntent(pendingIntent)
        .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body))

    private fun buildNotificationTextAction(title: String, body: String,
        pendingIntent: PendingIntent, vararg actions:NotificationCompat.Action)
    = getNotificationBuilderByChannel()
        .setAutoCancel(true)
        .setSmallIcon(getSmallIcon())
        .setLargeIcon(getLargeIcon())
        .setContentTitle(title)
        .setContentText(body)
        .setContentIntent(pendingIntent)
        .setStyle(NotificationCompat.BigTextStyle()
            .setBigContentTitle(title)
            .bigText(body)).apply {
            // addAction appends, so actions appear in argument order; Android shows at most three.
            if(actions.isNotEmpty()) {
                actions.forEach { action ->
                    addAction(action)
                }
            }
        }

    /**
     * BigPictureStyle shows the bitmap when expanded. Passing the same bitmap to bigLargeIcon
     * replaces the large icon in that expanded state.
     */
    private fun buildNotificationImage(title: String, body: String,
        imgBitmap: Bitmap, pendingIntent: PendingIntent)
    = getNotificationBuilderByChannel()
        .setAutoCancel(true)
        .setSmallIcon(getSmallIcon())
        .setLargeIcon(getLargeIcon())
        .setContentTitle(title)
        .setContentText(body)
        .setContentIntent(pendingIntent)
        .setStyle(NotificationCompat.BigPictureStyle()
            .setBigContentTitle(title)
            .bigLargeIcon(imgBitmap)
            .bigPicture(imgBitmap))

    private fun buildNotificationImageAction(title: String, body: String
                                             ,imgBitmap: Bitmap, pendingIntent: PendingIntent
                                             , vararg actions:NotificationCompat.Action)
    = getNotificationBuilderByChannel()
        .setAutoCancel(true)
        .setSmallIcon(getSmallIcon())
        .setLargeIcon(getLargeIcon())
        .setContentTitle(title)
        .setContentText(body)
        .setContentIntent(pendingIntent)
        .setStyle(NotificationCompat.BigPictureStyle()
            .setBigContentTitle(title)
            .bigLargeIcon(imgBitmap)
            .bigPicture(imgBitmap)).apply {
            if(actions.isNotEmpty()) {
                actions.forEach { action ->
                    addAction(action)
                }
            }
        }

    /**
     * With actions, this routes to the action builder. With none, the three-argument call resolves
     * to the private non-vararg overload rather than back to this method, because Kotlin prefers a
     * candidate without varargs.
     */
    fun buildNotificationText(title: String,body:String,pendingIntent: PendingIntent,vararg actions: NotificationCompat.Action)
            = if(actions.isNotEmpty())
        buildNotificationTextAction(title,body,pendingIntent,*actions)
    else
        buildNotificationText(title,body,pendingIntent)

    /**
     * Same dispatch as the text version, but for the picture style.
     */
    fun buildNotificationImage(title: String,body:String,imgBitmap: Bitmap,pendingIntent: PendingIntent,vararg actions: NotificationCompat.Action)
            = if(actions.isNotEmpty())
        buildNotificationImageAction(title,body,imgBitmap,pendingIntent,*actions)
    else
        buildNotificationImage(title,body,imgBitmap,pendingIntent)

    /**
     * Builds at post time. Posting with an id that is already shown replaces that notification
     * instead of adding a second one.
     */
    fun notify(id:Int,notification: NotificationCompat.Builder){
        getManager().notify(id,notification.build())
    }

    /**
     * Decodes the launcher bitmap again on every build call.
     */
    private fun getLargeIcon():Bitmap{
        return BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
    }

    private fun getSmallIcon(): Int{
        return R.mipmap.ic_launcher_round
    }
}
