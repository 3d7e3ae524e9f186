package cz.dorrovel.app.data.network

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.firebase.messaging.FirebaseMessaging
import cz.dorrovel.authlib.AuthLib
import kotlinx.coroutines.tasks.await
import org.koin.android.annotation.KoinWorker
import org.koin.mp.KoinPlatform

@KoinWorker
class PushNotificationWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Resolved from the global Koin instance when the worker is constructed, so Koin must already
     * be started by then.
     */
    val authLib: AuthLib = KoinPlatform.getKoin().get()

    override suspend fun doWork(): ListenableWorker.Result {
        return try {
            // 1. Získáme FCM Token (PušID)
            val token = FirebaseMessaging.getInstance().token.await()

            // A null token throws here and the catch below turns it into a retry, so the token is
            // sent only once one is available.
            val result = authLib
                .auth()
                .updateFCMToken(token!!)

            // A failed update comes back as an error result, not as an exception: retried too.
            if (result is cz.dorrovel.authlib.Result.Error) ListenableWorker.Result.retry()
            else ListenableWorker.Result.success()
        } catch (e: Exception) {
            ListenableWorker.Result.retry() // Při chybě Android práci naplánuje znovu
        }
    }

}
