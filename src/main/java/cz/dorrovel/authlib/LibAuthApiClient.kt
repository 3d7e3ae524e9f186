/*
 * Wraps a device-authentication REST API in Ktor clients that run on OkHttp. Three lazily built
 * clients share one setup: JSON content negotiation, the base URL and a customerid header.
 * Registration and verification go through the unauthenticated client. refreshToken uses a client
 * that adds the stored bearer token but skips AuthInterceptor. All other calls use the client that
 * has both. Each call sends JSON and decodes the reply into a DTO, and it throws on a non-success
 * status because expectSuccess is set.
 */
package cz.dorrovel.authlib

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

class LibAuthApiClient(
    val customerId: String,
    val baseUrl: String,
    val dataStoreRepository: LibDataStoreRepository,
    val context: Context
) {
    // Create OkHttpClient lazily
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().build()
    }

    // For client with auth interceptor
    private val okHttpClientWithAuthInterceptor: OkHttpClient by lazy {
        // The interceptor gets this client instance. refreshToken is sent through a client built
        // on the plain OkHttpClient, so its requests never pass through this interceptor.
        OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(dataStoreRepository, this))
            .build()
    }

    val unauthenticatedClient: HttpClient by lazy {
        HttpClient(OkHttp) {
            setupCommonConfig(this)
            // Use OkHttp engine with pre-configured client
            engine {
                preconfigured = okHttpClient
            }
        }
    }

    private val authenticatedClient: HttpClient by lazy {
        HttpClient(OkHttp) {
            setupCommonConfig(this)
            engine {
                preconfigured = okHttpClientWithAuthInterceptor
            }
            defaultRequest {
                // The defaultRequest block runs for each request, so the token is read fresh from
                // the repository every time. runBlocking blocks the calling thread until that read
                // finishes. A null token leaves the Authorization header off.
                val token = runBlocking {
                    dataStoreRepository.getBearerToken()
                }
                if (token != null) {
                    header(HttpHeaders.Authorization, "Bearer $token")
                }
            }
        }
    }

    private val authenticatedClientNoAuthInterceptor: HttpClient by lazy {
        HttpClient(OkHttp) {
            engine {
                preconfigured = okHttpClient
            }
            setupCommonConfig(this)
            // This is the same bearer-header logic as the authenticated client, but the engine is
            // the plain okHttpClient, which has no AuthInterceptor.
            defaultRequest {
                val token = runBlocking {
                    dataStoreRepository.getBearerToken()
                }
                if (token != null) {
                    header(HttpHeaders.Authorization, "Bearer $token")
                }
            }
        }
    }

    private fun setupCommonConfig(config: HttpClientConfig<OkHttpConfig>) {
        // With expectSuccess on, a non-success status throws instead of reaching the .body() calls
        // below.
        config.expectSuccess = true
        config.install(ContentNegotiation) {
            json(Json {
                // Unknown response fields are skipped instead of failing decoding, and lenient
                // parsing accepts JSON that is not strictly formed.
                ignoreUnknownKeys = true
                isLenient = true
            })
        }
        config.defaultRequest {
            // Endpoint paths such as "/api/v1/mobile/auth" are resolved against baseUrl.
            url(baseUrl)
            header("customerid", customerId)
        }

    }


    /**
     * Registration is sent without any Authorization header.
     */
    suspend fun registerDevice(body: RegistrationReqDTO): RegisterResponseDTO =
        unauthenticatedClient.post("/api/v1/mobile/auth/register") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.call.body()


    suspend fun verifyRegistration(body: VerificationRegistrationReqDTO): VerificationRegistrationResponseDTO =
        unauthenticatedClient.post("/api/v1/mobile/auth") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.call.body()


    /**
     * The reply body is read as Unit, so its content is discarded.
     */
    suspend fun deleteDevice() = authenticatedClient.delete("/api/v1/mobile/auth") {
        contentType(ContentType.Application.Json)
    }.call.body<Unit>()


    suspend fun getPendingRequest() = authenticatedClient.get("/api/v1/mobile/requests/latest") {
        contentType(ContentType.Application.Json)
    }.call.body<PendingRequestDTO>()


    suspend fun resolveRequest(id: String, body: RequestDTO): PendingRequestDTO? {
        val response = authenticatedClient.post("/api/v1/mobile/requests/$id") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        // A 204 reply returns null without decoding, since there is no body to parse.
        if (response.status == HttpStatusCode.NoContent) {
            return null
        }
        return response.call.body<PendingRequestDTO?>()
    }


    suspend fun refreshToken(body: RefreshTokenRequestDTO): JwtPairDTO =
        authenticatedClientNoAuthInterceptor.post("/api/v1/mobile/auth/refresh_token") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.call.body()


    suspend fun addDevice(): AddDeviceResponseDTO =
        authenticatedClient.post("/api/v1/mobile/auth/add") {
            contentType(ContentType.Application.Json)
        }.call.body()

    internal suspend fun updateFcmToken(
        fcmToken: String,
        fcmTokenOld: String?,
        body: DeviceRequestDTO
    ): DeviceDTO =
        authenticatedClient.post("/api/v1/mobile/devices") {
            contentType(ContentType.Application.Json)
            header("instanceid", fcmToken)
            // Ktor drops a header whose value is null, so instanceidold is sent only when an old
            // token is given.
            header("instanceidold", fcmTokenOld)
            setBody(body)
        }.call.body()




    fun close() {
        // Only the unauthenticated client is closed. If it was never used, touching it here builds
        // it first.
        unauthenticatedClient.close()
    }
}
