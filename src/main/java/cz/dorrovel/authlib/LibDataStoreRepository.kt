package cz.dorrovel.authlib

import kotlinx.coroutines.flow.Flow

/**
 * Scalar getters are suspend, while the TOTP secret is only exposed as a Flow. A value that was
 * never saved reads as null.
 */
interface LibDataStoreRepository {
    // Bearer token methods
    suspend fun saveBearerToken(token: String?)

    suspend fun getBearerToken(): String?

    val bearerToken: Flow<String?>

    suspend fun getRefreshToken(): String?

    val refreshToken: Flow<String?>

    suspend fun saveRefreshToken(token: String?)

    suspend fun getFcmToken(): String?

    val fcmToken: Flow<String?>

    suspend fun saveFcmToken(token: String?)


    val totpSecret: Flow<String?>

    suspend fun saveTotpSecret(totpSecret: String?)

    // Cleanup method
    suspend fun cleanAll()
}
