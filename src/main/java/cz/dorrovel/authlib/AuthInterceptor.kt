package cz.dorrovel.authlib

import io.ktor.http.HttpHeaders
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * When the server refuses the id token (401), renews the token pair with the stored refresh token
 * and repeats the request once with the new id token. If the renewal fails, the 401 goes back to
 * the caller.
 */
class AuthInterceptor(
    private val dataStoreRepository: LibDataStoreRepository,
    private val apiClient: LibAuthApiClient
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (response.code != 401) return response

        // One renewal at a time: a request that failed with a token renewed meanwhile only repeats.
        val newToken = synchronized(this) {
            runBlocking {
                val stored = dataStoreRepository.getBearerToken()
                if (stored != null && request.header(HttpHeaders.Authorization) != "Bearer $stored") {
                    return@runBlocking stored
                }
                val refreshToken = dataStoreRepository.getRefreshToken() ?: return@runBlocking null
                try {
                    val pair = apiClient.refreshToken(RefreshTokenRequestDTO(refreshToken))
                    dataStoreRepository.saveBearerToken(pair.idToken)
                    dataStoreRepository.saveRefreshToken(pair.refreshToken)
                    pair.idToken
                } catch (e: Exception) {
                    null
                }
            }
        } ?: return response

        response.close()
        return chain.proceed(request.newBuilder().header(HttpHeaders.Authorization, "Bearer $newToken").build())
    }
}
