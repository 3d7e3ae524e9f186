/*
 * Implements the post-auth repository on top of an API client and a data store. Each server call
 * runs inside safeApiCall, which turns thrown exceptions into Result.Error values. Registration
 * takes two steps: registerDevice sends a code, then verifyRegistration stores the TOTP secret and
 * the JWT pair. isDeviceRegistered, getCode and updateFCMToken all depend on that stored secret.
 */
package cz.dorrovel.postauth

import android.os.Build
import android.util.Base64

import dev.turingcomplete.kotlinonetimepassword.GoogleAuthenticator

import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.plugins.ResponseException
import io.ktor.http.parsing.ParseException

import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import org.json.JSONObject

class LibAuthRepositoryImpl(
    private val apiClient: LibAuthApiClient,
    private val dataStore: LibDataStoreRepository,
) : LibAuthRepository {

    fun getDeviceInfo(): String =
        "${Build.MODEL}, ${Build.DEVICE}, ${Build.BRAND}, Android ${Build.VERSION.RELEASE}"

    override fun getUserName(): String? {
        // Blocks the calling thread until the data store emits its first value, and returns null
        // when no bearer token is saved.
        return runBlocking {
            dataStore.getBearerToken().first()?.let { token ->
                val payload = token.split(".")[1]
                val decodedPayload = String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
                JSONObject(decodedPayload).getString("name")
            }
        }
    }

    override suspend fun isDeviceRegistered(): Boolean = dataStore.getTotpSecret().first() != null


    override suspend fun getCode(): String? {
        // Returns null until verifyRegistration has saved a secret; otherwise the secret string's
        // bytes are used as the key for a code based on the current time.
        return dataStore.getTotpSecret().first()?.let { totpSecret ->
            GoogleAuthenticator(totpSecret.toByteArray()).generate()
        }
    }

    override suspend fun updateFCMToken(fcmToken: String): Result<Unit, PostAuthError> = safeApiCall {
        if(!isDeviceRegistered()) return@safeApiCall

        val savedToken = dataStore.getFcmToken()
        if (savedToken != null) {
            // An unchanged token makes no request, so repeated calls with the same token are
            // cheap.
            if (savedToken == fcmToken) return@safeApiCall
        }

        val data = DeviceRequestDTO(getDeviceInfo(), "cs")
        // With no saved token, the new token is passed as both the new and the old value; with
        // saved "a" and new "b", the call sends "b" and "a".
        apiClient.updateFcmToken(
            fcmToken, savedToken ?: fcmToken, data
        )
        // Reached only when the update call returned without throwing, so a token that failed to
        // reach the server, a first one too, is sent again on the next call.
        dataStore.saveFcmToken(fcmToken)
    }

    override suspend fun removeDevice(): Result<Unit, PostAuthError> = safeApiCall {
        apiClient.deleteDevice()
        // Local data is cleared only after the delete call returns without throwing, so a failed
        // delete keeps the device registered here.
        dataStore.cleanAll()
    }

    override suspend fun registerDevice(code: String): Result<Unit, PostAuthError> = safeApiCall {
        val registrationReqDTO = RegistrationReqDTO(code)
        apiClient.registerDevice(registrationReqDTO)
    }

    override suspend fun verifyRegistration(code: String, smsCode: String): Result<Unit, PostAuthError> =
        safeApiCall {
            val data = VerificationRegistrationReqDTO(code, smsCode)
            val resp = apiClient.verifyRegistration(data)
            dataStore.saveTotpSecret(resp.totpSecret)
            dataStore.saveBearerToken(resp.jwtPair!!.idToken)
            dataStore.saveRefreshToken(resp.jwtPair!!.refreshToken)
        }

    override suspend fun getPendingRequest(): Result<PendingRequestDTO?, PostAuthError> = safeApiCall {
        try {
            apiClient.getPendingRequest()
        } catch (_: NoTransformationFoundException) {
            null
        }
    }

    override suspend fun resolveRequest(
        id: String, qrCode: Boolean, cancel: Boolean,
    ): Result<PendingRequestDTO?, PostAuthError> = safeApiCall {
        try {
            // When no secret is stored, an empty string is sent as the code.
            val authCode = getCode() ?: ""
            apiClient.resolveRequest(id, RequestDTO(qrCode, cancel, authCode))
        } catch (_: NoTransformationFoundException) {
            null
        }
    }

    override suspend fun getNewDeviceCode(): Result<String, PostAuthError> = safeApiCall {
        apiClient.addDevice().code
    }

    // Helper
    suspend fun <T> safeApiCall(block: suspend () -> T): Result<T, PostAuthError> {
        // ServerException is caught first so that its parsed error body is carried into HttpError
        // along with the status code.
        return try {
            Result.Success(block())
        } catch (e: ServerException) {
            Result.Error(
                PostAuthError.Network.HttpError(
                    e.response.status.value,
                    e.error.title,
                    e.error.message,
                    e.error.displayCode,
                    e.error.displayTitle,
                    e.error.displayMessage
                )
            )
        } catch (e: ResponseException) {
            Result.Error(e.asError())
        } catch (e: ParseException) {
            Result.Error(PostAuthError.Network.ParseError)
        } catch (e: UnknownHostException) {
            Result.Error(PostAuthError.Network.NoInternet)
        } catch (e: CancellationException) {
            // The caller's coroutine was cancelled: that goes on to it instead of a result.
            throw e
        } catch (e: Exception) {
            // Any other exception becomes Unknown, so callers never see a raw exception except
            // cancellation.
            Result.Error(PostAuthError.Network.Unknown)
        }
    }
}
