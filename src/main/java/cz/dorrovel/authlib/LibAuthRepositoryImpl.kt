package cz.dorrovel.authlib

import android.os.Build
import android.util.Base64

import dev.turingcomplete.kotlinonetimepassword.GoogleAuthenticator

import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.plugins.ResponseException
import io.ktor.http.parsing.ParseException

import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

import org.json.JSONObject

/**
 * Implementation of the [LibAuthRepository] interface.
 *
 * This class provides the concrete implementation for the authentication repository, encapsulating
 * the logic for interacting with both a remote API and a local data store. It serves as the primary
 * data source manager for authentication-related operations within the library.
 *
 * @property apiClient The client responsible for making authentication-related API calls to the backend.
 * @property dataStore The repository for managing local data persistence, such as tokens and device info.
 */
class LibAuthRepositoryImpl(
    private val apiClient: LibAuthApiClient,
    private val dataStore: LibDataStoreRepository
) : LibAuthRepository {

    /**
     * Generates a string containing the device information.
     *
     * This information includes the device model, device name, brand, and Android version.
     * It is sent to the server together with FCM token updates.
     *
     * @return A formatted string with device details.
     */
    fun getDeviceInfo(): String =
        "${Build.MODEL}, ${Build.DEVICE}, ${Build.BRAND}, Android ${Build.VERSION.RELEASE}"

    /**
     * Extracts the user's name from the locally stored JWT.
     *
     * This function is useful to identify the current user without needing a network call. It decodes
     * the payload of the Bearer Token and reads the "name" field.
     *
     * @return The user's name as a String, or `null` if the token is not available.
     */
    override fun getUserName(): String? {
        // Blocks the calling thread until the data store emits its first bearer token value.
        return runBlocking {
            val jwt = dataStore.getBearerToken()
            jwt?.let { token ->
                val parts = token.split(".")
                // A JWT is header.payload.signature, so index 1 is the payload. A token without a
                // dot throws here, and a payload without "name" throws in getString; neither is
                // caught in this method.
                val body = parts[1]
                // The JWT payload is Base64url without padding, hence these flags.
                val decoded = String(Base64.decode(body, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
                val json = JSONObject(decoded)
                json.getString("name")
            }
        }
    }

    /**
     * Checks if the device is currently registered.
     *
     * A device registration is considered complete if a TOTP secret is stored locally,
     * which is a prerequisite for performing TOTP-based actions.
     *
     * @return `true` if the device is registered, `false` otherwise.
     */
    override suspend fun isDeviceRegistered(): Boolean {
        // Registration is judged only by a stored TOTP secret, not by tokens.
        return dataStore.totpSecret.first() != null
    }

    /**
     * Generates a Time-based One-Time Password (TOTP).
     *
     * The code is generated using the locally stored TOTP secret, making this operation
     * available offline.
     *
     * @return A TOTP code as a String, or `null` if the device is not registered.
     */
    override suspend fun getCode(): String? {
        val secret = dataStore.totpSecret.first()
        return secret?.let {
            // The stored string's bytes are passed as is, with no decoding here.
            GoogleAuthenticator(it.toByteArray()).generate()
        }
    }

    /**
     * Updates the Firebase Cloud Messaging (FCM) token on the server.
     *
     * This function only updates the token if the device is already registered and if the new
     * token is different from the one stored locally to avoid unnecessary network calls.
     *
     * @param fcmToken The new FCM token for push notifications.
     * @return A [Result] indicating success or failure.
     */
    override suspend fun updateFCMToken(fcmToken: String): Result<Unit, DataError> = safeApiCall {
        // Unregistered devices get Success(Unit) without any request.
        if (!isDeviceRegistered()) return@safeApiCall
        val oldFcmToken = dataStore.getFcmToken()
        // Kotlin's nullable equals is false when nothing is stored, so a first token still goes
        // on.
        if (oldFcmToken.equals(fcmToken)) return@safeApiCall
        // With no stored token, the new token is sent as both the new and the old value.
        apiClient.updateFcmToken(fcmToken, oldFcmToken ?: fcmToken, DeviceRequestDTO(
            name = getDeviceInfo(),
            language = "cs"
        ))
        // Reached only when the request returned, so a failed update keeps the previous stored
        // token (or none) and a later call sends again.
        dataStore.saveFcmToken(fcmToken)
    }

    /**
     * Removes the device registration from the server and clears all local authentication data.
     *
     * This operation is destructive and will require the user to go through the registration
     * process again.
     *
     * @return Please refer to [LibAuthRepository.removeDevice]
     */
    override suspend fun removeDevice() = safeApiCall {
        apiClient.deleteDevice()
        // Local data is cleared only after deleteDevice returns; if it throws, everything stored
        // stays.
        dataStore.cleanAll()
    }

    /**
     * Registers the current device with the given user identifier.
     *
     * @param code The user's unique identifier ex. Phone number.
     * @return Please refer to [LibAuthRepository.registerDevice]
     */
    override suspend fun registerDevice(code: String): Result<Unit, DataError> = safeApiCall {
        apiClient.registerDevice(
            body = RegistrationReqDTO(
                code = code
            )
        )
    }

    /**
     * Verifies the device registration using an SMS code.
     * @param code The user's unique identifier ex. Phone number.
     * @param smsCode The verification code received via SMS.
     * @return Please refer to [LibAuthRepository.verifyRegistration]
     */
    override suspend fun verifyRegistration(code: String, smsCode: String) = safeApiCall {
        val dto = apiClient.verifyRegistration(
            body = VerificationRegistrationReqDTO(
            code = code,
            smsCode = smsCode
        ))
        // The secret is stored first, and isDeviceRegistered depends only on it. If jwtPair is
        // null, the !! below throws after the secret is saved; safeApiCall maps that to Unknown.
        dataStore.saveTotpSecret(dto.totpSecret)
        dataStore.saveBearerToken(dto.jwtPair!!.idToken)
        dataStore.saveRefreshToken(dto.jwtPair!!.refreshToken)
    }

    /**
     * Retrieves the details of any pending authentication request.
     *
     * @return A [Result] containing a [PendingRequestDTO] if a request is pending, null if there is no pending request, or a [DataError] on failure.
     */
    override suspend fun getPendingRequest(): Result<PendingRequestDTO?, DataError> = safeApiCall {
        try {
            apiClient.getPendingRequest()
        }
        catch (_: NoTransformationFoundException) {
            null
        }
    }

    /**
     * Resolves a pending authentication request by sending approval or rejection.
     *
     * @param id The unique identifier of the request to be resolved.
     * @param request A [RequestDTO] containing the user's decision.
     * @return A [Result] with a [PendingRequestDTO] upon success, or a [DataError] on failure.
     */
    override suspend fun resolveRequest(id: String, request: RequestDTO) = safeApiCall {
        try {
            apiClient.resolveRequest(id, request)
        }
        catch (_: NoTransformationFoundException) {
            null
        }
    }

    /**
     * Requests a pairing code for adding a new device to the user account.
     *
     * @return A [Result] containing the new device's registration code upon success, or a [DataError] on failure.
     */
    override suspend fun getNewDeviceCode(): Result<String, DataError> = safeApiCall {
        apiClient.addDevice().code
    }

    /**
     * A helper function for making safe API calls, which automatically handles errors and wraps them
     * in a [Result] type.
     *
     * This function catches various exceptions, such as [ServerException], Ktor [ResponseException], and
     * others, and maps them to a more specific [DataError].
     *
     * @param execute The suspendable block of code to be executed.
     * @return A [Result] containing the success value or a [DataError].
     */
    suspend fun <T> safeApiCall(execute: suspend () -> T): Result<T, DataError> {
        return try {
            Result.Success(execute())
        } catch (e: ServerException) {
            val httpError = e.response.status.value
            val customMessage = e.error.message
            val title = e.error.title
            val displayCode = e.error.displayCode
            val displayTitle = e.error.displayTitle
            val displayMessage = e.error.displayMessage
            Result.Error(DataError.Network.HttpError(
                code = httpError,
                title = title,
                message = customMessage,
                displayCode = displayCode,
                displayTitle = displayTitle,
                displayMessage = displayMessage,
            ))
        } catch (e: ResponseException) {
            Result.Error(e.asError())
        } catch (e: ParseException) {
            Result.Error(DataError.Network.ParseError)
        } catch (e: UnknownHostException) {
            Result.Error(DataError.Network.NoInternet)
        } catch (e: CancellationException) {
            // The caller's coroutine was cancelled: that goes on to it instead of a result.
            throw e
        } catch (e: Exception) {
            Result.Error(DataError.Network.Unknown)
        }
    }
}
