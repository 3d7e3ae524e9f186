/*
 * Fetches the Firebase Cloud Messaging token and caches it in the token property. A flow reports
 * progress: it first emits null, then emits the token once it is non-empty.
 */
package cz.dorrovel.app.data.repository

import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await
import org.koin.core.annotation.Single

/**
 * Koin keeps a single instance, so every collector shares the cached token.
 */
@Single(binds = [FirebaseRepository::class])
class FirebaseRepositoryImpl : FirebaseRepository {

    override var token = ""

    override fun getFirebaseToken(): Flow<String?> {
        return flow {
            emit(null)

            // Keep fetching until a non-empty token is cached, then emit it once
            while (true) {
                if (token != "") {
                    emit(token)
                    break
                }

                // await suspends until the task completes and throws if it fails; an empty result
                // loops again after the pause.
                token = FirebaseMessaging.getInstance().token.await()

                delay(500)
            }
        }
    }
}
