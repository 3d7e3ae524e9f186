/*
 * Defines the contract for the token store. Four values are exposed as Flows, three of them also
 * have one-shot suspend getters, and there are save methods for each value plus cleanAll.
 */
package cz.dorrovel.postauth

import kotlinx.coroutines.flow.Flow

interface LibDataStoreRepository {
    val bearerToken: Flow<String?>
    val fcmToken: Flow<String?>
    val refreshToken: Flow<String?>
    val totpSecret: Flow<String?>

    suspend fun getBearerToken(): String?

    suspend fun getFcmToken(): String?

    suspend fun getRefreshToken(): String?

    suspend fun saveBearerToken(token: String)

    suspend fun saveFcmToken(token: String)

    suspend fun cleanAll()

    suspend fun saveRefreshToken(token: String)

    suspend fun saveTotpSecret(totpSecret: String)
}
