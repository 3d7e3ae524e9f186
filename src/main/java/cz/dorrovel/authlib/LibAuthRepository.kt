package cz.dorrovel.authlib

/**
 * Contract for device registration and request handling. Calls that reach the server return Result
 * with a DataError instead of throwing, except getCode and isDeviceRegistered. getUserName is the
 * only member that is not suspend.
 */
interface LibAuthRepository {

    /**
     * Retrieves the user name.
     *
     * @return The user name.
     */
    fun getUserName(): String?

    /**
     * Checks if the device is registered.
     *
     * @return `true` if the device is registered, `false` otherwise.
     */
    suspend fun isDeviceRegistered(): Boolean

    /**
     * Registers the device with the given code.
     *
     * @param code The code used for device registration.
     * @return A result object indicating the success or failure of the registration.
     */
    suspend fun registerDevice(code: String): Result<Unit, DataError>

    /**
     * Verifies the device registration with the given code and SMS code.
     *
     * @param code The registration code.
     * @param smsCode The SMS code.
     * @return A result object indicating the success or failure of the verification.
     */
    suspend fun verifyRegistration(code: String, smsCode: String): Result<Unit, DataError>

    /**
     * Removes the device registration.
     *
     * @return A result object indicating the success or failure of the removal.
     */
    suspend fun removeDevice(): Result<Unit, DataError>

    /**
     * Updates the FCM token for the device.
     *
     * @param fcmToken The new FCM token.
     * @return A result object indicating the success or failure of the update.
     */
    suspend fun updateFCMToken(fcmToken: String): Result<Unit, DataError>

    /**
     * Retrieves a pending request.
     *
     * @return A result object containing the pending request or an error.
     */
    suspend fun getPendingRequest(): Result<PendingRequestDTO?, DataError>

    /**
     * Generates a new device code.
     *
     * @return A result object containing the new device code or an error.
     */
    suspend fun getNewDeviceCode(): Result<String, DataError>

    /**
     * Unlike getNewDeviceCode, this returns a plain String rather than a Result, so callers get no
     * DataError from it.
     */
    suspend fun getCode(): String?

    /**
     * Resolves a request.
     *
     * @param id The ID of the request to resolve.
     * @param request The request to resolve.
     * @return A result object containing the response or an error.
     */
    suspend fun resolveRequest(id: String, request: RequestDTO): Result<PendingRequestDTO?, DataError>
}
