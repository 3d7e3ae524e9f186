/*
 * Declares the device-authentication operations the UI calls: checking and starting device
 * registration, confirming it with an SMS code, reading and resolving pending requests, removing
 * the device and obtaining codes. Most results are flows of Result that carry an Error on failure.
 */
package cz.dorrovel.app.data.repository

import cz.dorrovel.authlib.Error
import cz.dorrovel.authlib.PendingRequestDTO
import cz.dorrovel.authlib.Result
import kotlinx.coroutines.flow.Flow

interface MyAuthRepository {
    suspend fun getTotpCode(): String?
    fun isDeviceRegistered(): Flow<Boolean>
    fun registerDevice(code: String): Flow<Result<Unit, Error>>
    fun verifyRegistration(code: String, smsCode: String): Flow<Result<Unit, Error>>
    fun pendingRequest(): Flow<Result<PendingRequestDTO?, Error>>
    fun resolveRequest(id: String, qrCode: Boolean, cancel: Boolean): Flow<Result<PendingRequestDTO?, Error>>
    fun removeDevice(): Flow<Result<Unit, Error>>
    fun getNewDeviceCode(): Flow<Result<String, Error>>
}
