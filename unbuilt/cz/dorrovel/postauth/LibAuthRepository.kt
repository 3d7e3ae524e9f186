/*
 * Declares the device-authentication operations: registering and SMS-verifying a device, fetching
 * and resolving pending requests, and managing the device's registration and push token.
 */
package cz.dorrovel.postauth

/**
 * Fallible calls return Result carrying a PostAuthError; getCode, isDeviceRegistered and
 * getUserName return plain values instead.
 */
interface LibAuthRepository {
    suspend fun registerDevice(code: String): Result<Unit, PostAuthError>

    suspend fun verifyRegistration(code: String, smsCode: String): Result<Unit, PostAuthError>

    /**
     * A successful result may still carry null, which is distinct from a failure.
     */
    suspend fun getPendingRequest(): Result<PendingRequestDTO?, PostAuthError>

    suspend fun resolveRequest(id: String, qrCode: Boolean, cancel: Boolean): Result<PendingRequestDTO?, PostAuthError>

    suspend fun getCode(): String?

    suspend fun getNewDeviceCode(): Result<String, PostAuthError>

    suspend fun removeDevice(): Result<Unit, PostAuthError>

    suspend fun isDeviceRegistered(): Boolean

    suspend fun updateFCMToken(fcmToken: String): Result<Unit, PostAuthError>

    /**
     * Unlike every other member, this is not suspending and can be called outside a coroutine.
     */
    fun getUserName(): String?

}
