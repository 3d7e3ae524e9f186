/*
 * Handles Firebase Cloud Messaging. Each incoming message is shown as a high-importance
 * notification whose text comes from its data payload. Listeners on the event bus are then
 * notified, and MainActivity is opened in a new task. App start and token refresh both call
 * callUpdate, which schedules PushNotificationWorker under unique work names so that repeated
 * calls do not pile up. Every notification uses ID 1, so a new push replaces the previous one, and
 * clearNotification removes it.
 */
package cz.dorrovel.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import cz.dorrovel.app.data.network.PushNotificationWorker
import cz.dorrovel.app.ui.MainActivity
import cz.dorrovel.app.utils.NotificationEventBus
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.tasks.await
import org.koin.mp.KoinPlatform

class PushNotificationService: FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)


        val title = message.notification?.title
        val body = message.notification?.body
        showNotification(title, body, message)
        val pushIntent = Intent(appContext, MainActivity::class.java)
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        pushIntent.action = "new_request_update"

        // Resolved from Koin at call time, so App.onCreate must already have started Koin.
        val eventBus: NotificationEventBus = KoinPlatform.getKoin().get()
        eventBus.notifyNotificationReceived()

        // FLAG_ACTIVITY_NEW_TASK, set above, is required to start an activity from a service
        // context.
        startActivity(pushIntent)
    }
    fun showNotification(title: String?, message: String?, notif: RemoteMessage?) {
        notif?.toIntent()
        val intent = Intent(appContext, MainActivity::class.java)


        // If MainActivity is already in the back stack, the activities above it are cleared
        // instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        intent.action = "new_request"

        // Title and body are taken from the data payload, not from the parameters
        val title = notif?.data?.let {
            // A missing key gives null, and the notification then shows no title or text.
            if (it.containsKey("title")) it["title"] else null
        }

        val msg = notif?.data?.let {
            if (it.containsKey("body")) it["body"] else null
        }

        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. FLAG_ONE_SHOT
        // lets this intent be sent only once.
        val pendingIntent = PendingIntent.getActivity(
            appContext,
            111,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        // The channel ID must match the channel created below, or the notification is not shown on
        // Android 8 and later.
        val notificationBuilder = NotificationCompat.Builder(
            appContext,
            "post_id_notification"
        )
            .setAutoCancel(true)
            .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)

        val icon = BitmapFactory.decodeResource(appContext.resources, R.drawable.appiconandroid_store_logo)

        notificationBuilder.setContentTitle(title)
            .setContentText(msg)
            .setSmallIcon(R.drawable.cp_logo)
            .setLargeIcon(icon)

        val notificationManager =
            appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Creating a channel with an existing ID again does not
        // change it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "post_id_notification",
                "post_id_notification",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed ID 1 makes each push replace the previous notification and is the same ID that
        // clearNotification cancels.
        notificationManager.notify(1, notificationBuilder.build());
    }
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        callUpdate()
    }


    companion object {
        /**
         * Suspends until the FCM registration token task finishes. await throws if the task fails.
         */
        suspend fun getIdToken(): String = FirebaseMessaging.getInstance().token.await()
        fun clearNotification() {
            // If the service is not a NotificationManager, as? yields null and nothing is
            // cancelled.
            val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            notificationManager?.cancel(1)
        }

        /**
         * Enqueues the token update worker once now and then every 7 days.
         */
        fun callUpdate() {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val updateWork = OneTimeWorkRequest.Builder(PushNotificationWorker::class.java)
                .setConstraints(constraints)
                .build()

            val workManager = WorkManager.getInstance(appContext)

            // With KEEP, a startup request is dropped while one of the same name is still pending
            // or running, so calls from onCreate and onNewToken do not queue duplicates.
            workManager.enqueueUniqueWork(
                "TokenUpdateStartupWork",
                ExistingWorkPolicy.KEEP,
                updateWork
            )

            val periodicWork = PeriodicWorkRequest.Builder(
                PushNotificationWorker::class.java,
                7,
                TimeUnit.DAYS
            )
                .setConstraints(constraints)
                .build()

            // With UPDATE, only one periodic job exists under this name; a later call replaces its
            // specification instead of adding another job.
            workManager.enqueueUniquePeriodicWork(
                "TokenUpdatePeriodicWork",
                ExistingPeriodicWorkPolicy.UPDATE,
                periodicWork
            )
        }
    }
}
