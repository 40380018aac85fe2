/*
 * Checks the mobile notifications page in the background and posts a system notification when its
 * newest entry has changed. doWork first calls syncCookies, then calls getElement for up to three
 * attempts, and passes any new entry's text and link to notifier. The last entry text and a status
 * flag are kept in shared preferences between runs. Every run that finds an entry ends with retry,
 * while a run that finds none ends with failure.
 */
package com.nordedex.facebooklite.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.nordedex.facebooklite.R
import com.nordedex.facebooklite.facebook.MainActivity
import com.nordedex.facebooklite.setting.Setting

import org.jsoup.Jsoup
import org.jsoup.nodes.Element

class Work(context: Context, workerParams: WorkerParameters): Worker(context, workerParams) {
    /**
     * Once set, later IllegalArgumentExceptions in this worker instance skip syncProblemToast,
     * including across the three fetch attempts.
     */
    private var syncProblemOccurred = false
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Falls back to the JVM's http.agent property when no WebView user agent was stored.
     */
    private val userAgent: String? = preferences.getString("webview_user_agent", System.getProperty("http.agent"))
    private val notificationsUrl: String? = preferences.getString("notifications_url", NOTIFICATIONS_URL)

    override fun doWork(): Result {
        syncCookies()
        var e: Element? = null
        // Up to three attempts to fetch the newest notification entry
        for (i in 1..3) {
            // A null result from getElement leads to another attempt, and a found element ends the
            // loop early.
            if (e != null) break
            val element = getElement()
            if (element != null)
                e = element
        }

        try {
            if (e == null) return Result.failure()
            if (e.text() == null) return Result.failure()
            // The time label is cut out of the full text with replace, which removes every
            // occurrence. For example, "X commented. 3 mins" becomes "X commented. ", so the
            // stored text stays the same when only the relative time changes.
            val time = e.select("span.mfss.fcg").text()
            var text = e.text()

            text = text.replace(time, "")

            // A notification is posted only when the text differs from the stored one, so entries
            // seen on earlier runs are not shown again.
            if (!preferences.getString("last_notification_text", "")!!.equals(text)) {
                // The link's href is appended to BASE_URL, so tapping the notification opens that
                // entry on the mobile site.
                val intentUrl = BASE_URL + e.attr("href")
                notifier(text, intentUrl)
            }

            // The text is stored even when it is unchanged, and the status flag marks the check as
            // successful.
            preferences.edit().putString("last_notification_text", text).apply()
            preferences.edit().putBoolean("ntf_last_status", true).apply()
        }
        catch (e: NumberFormatException) {
            preferences.edit().putBoolean("ntf_last_status", false).apply()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        // Both the normal path and caught exceptions end here with retry.
        return Result.retry()
    }

    // Only creates a main-thread handler; nothing is posted to it
    private fun syncProblemToast() {
        Handler(Looper.getMainLooper())
    }

    private fun getElement(): Element? {
        try {
            val doc =
                Jsoup.connect(notificationsUrl)
                    .userAgent(userAgent)
                    .timeout(10000)
                    .cookie(
                        BASE_URL,
                        CookieManager.getInstance().getCookie(BASE_URL)
                    )
                    .get()
            // Takes the first anchor with class touchable that has neither the _19no nor the
            // button class, or null if there is none.
            return doc.select("a.touchable").not("a._19no").not("a.button").first()
        } catch (e: IllegalArgumentException) {
            // Returns null after any exception, which lets doWork make another attempt.
            if (!syncProblemOccurred) {
                syncProblemToast()
                syncProblemOccurred = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    private fun syncCookies() {
        // Before Lollipop, WebView cookies go through CookieSyncManager, so they are synced before
        // CookieManager is read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(applicationContext)
            CookieSyncManager.getInstance().sync()
        }
    }

    private fun notifier(contentText: String, intentUrl: String) {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // Channels are required from Android O on, and creating the same channel id again is
            // allowed on every run.
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Facebook notifications", NotificationManager.IMPORTANCE_DEFAULT))

        val contentTitle = applicationContext.getString(R.string.app_name) + ": Notifications"

        val mBuilder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setTicker(contentText)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)

        mBuilder.setSound(Uri.parse("content://settings/system/notification_sound"))
        // The pattern {500, 500} waits 500 ms and then vibrates for 500 ms, while {0} gives no
        // vibration.
        if (Setting.get.get(applicationContext, Setting.Value.VIBRATE)) {
            mBuilder.setVibrate(longArrayOf(500, 500))
        } else {
            mBuilder.setVibrate(longArrayOf(0))
        }
        val targetResources = applicationContext.resources
        val systemResources = Resources.getSystem()
        // The LED on and off times come from the platform's own default resource ids, which are
        // looked up in the android package.
        mBuilder.setLights(
            Color.CYAN,
            targetResources.getInteger(
                systemResources.getIdentifier("config_defaultNotificationLedOn", "integer", "android")
            ),
            targetResources.getInteger(
                systemResources.getIdentifier("config_defaultNotificationLedOff", "integer", "android")
            )
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
        }

        val resultIntent = Intent(applicationContext, MainActivity::class.java)
        resultIntent.action = Intent.ACTION_VIEW
        resultIntent.data = Uri.parse(intentUrl)
        val stackBuilder = TaskStackBuilder.create(applicationContext)
        stackBuilder.addParentStack(MainActivity::class.java)
        stackBuilder.addNextIntent(resultIntent)
        // FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces its extras with those
        // of resultIntent.
        val resultPendingIntent = PendingIntent.getActivity(
            applicationContext,
            0,
            resultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        mBuilder.setContentIntent(resultPendingIntent)
        mBuilder.setOngoing(false)

        val notification = mBuilder.build()
        notification.flags = notification.flags or Notification.FLAG_SHOW_LIGHTS
        // The id is the time in milliseconds divided by 100000, for example 1,700,000,000,000
        // gives 17,000,000. Notifications posted within the same 100-second window share an id, so
        // a later one replaces the earlier one.
        notificationManager.notify((System.currentTimeMillis() / 100000).toInt(), notification)
    }

    companion object {
        private const val BASE_URL = "https://mobile.facebook.com"
        private const val NOTIFICATIONS_URL = "https://touch.facebook.com/notifications.php"
        private const val CHANNEL_ID = "lite_channel_01"
    }
}
