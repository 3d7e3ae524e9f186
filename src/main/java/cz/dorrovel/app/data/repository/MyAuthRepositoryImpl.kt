/*
 * Wraps the AuthLib device-authentication calls in cold Kotlin Flows for the app's repository
 * layer. Each method fetches a fresh `authLib.auth()` handle and emits its result. Most methods
 * emit `Result.Loading` first, then the library's result. Any exception becomes
 * `DataError.Network.Unknown`, or `false` for the registration check.
 */
package cz.dorrovel.app.data.repository

import cz.dorrovel.app.PushNotificationService
import cz.dorrovel.authlib.AuthLib
import cz.dorrovel.authlib.DataError
import cz.dorrovel.authlib.Error
import cz.dorrovel.authlib.PendingRequestDTO
import cz.dorrovel.authlib.RequestDTO
import cz.dorrovel.authlib.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Single

/**
 * Koin provides one shared instance wherever `MyAuthRepository` is requested.
 */
@Single(binds = [MyAuthRepository::class])
class MyAuthRepositoryImpl(
    val authLib: AuthLib
) : MyAuthRepository {

    /**
     * Unlike the flow methods, this catches nothing, so library exceptions reach the caller. Null
     * means no code is available.
     */
    override suspend fun getTotpCode(): String? {
        return authLib.auth().getCode()
    }

    /**
     * The body runs anew on each collection. A collector sees `Loading`, then either the library
     * result or the fallback error.
     */
    override fun removeDevice(): Flow<Result<Unit, Error>> = flow {
        emit(Result.Loading())

        try {
            val repository = authLib.auth()
            val result = repository.removeDevice()
            emit(result)
        } catch (e: Exception) {
            emit(Result.Error(DataError.Network.Unknown))
        }
    }

    /**
     * There is no `Loading` state here. A thrown exception is reported as `false`, the same value
     * an unregistered device gives.
     */
    override fun isDeviceRegistered(): Flow<Boolean> = flow {
        try {
            val repository = authLib.auth()
            val result = repository.isDeviceRegistered()
            emit(result)
        } catch (e: Exception) {
            emit(false)
        }
    }


    override fun registerDevice(code: String): Flow<Result<Unit, Error>> = flow {
        emit(Result.Loading())
        try {
            val repository = authLib.auth()
            val result = repository.registerDevice(code)
            emit(result)
        } catch (e: Exception) {
            emit(Result.Error(DataError.Network.Unknown))
        }

    }

    override fun verifyRegistration(code: String, smsCode: String): Flow<Result<Unit, Error>> = flow {
        emit(Result.Loading())
        try {
            val repository = authLib.auth()
            val result = repository.verifyRegistration(code, smsCode)
            emit(result)
            // This runs after the result is emitted, whether that result is a success or an error.
            // If it throws, the collector also receives a `Network.Unknown` error.
            PushNotificationService.callUpdate()
        } catch (e: Exception) {
            emit(Result.Error(DataError.Network.Unknown))
        }
    }


    /**
     * There is no `Loading` emission, so the single value is the final result. Its payload may be
     * null.
     */
    override fun pendingRequest(): Flow<Result<PendingRequestDTO?, Error>> = flow {
        try {
            val repository = authLib.auth()
            val result = repository.getPendingRequest()
            emit(result)
        } catch (e: Exception) {
            emit(Result.Error(DataError.Network.Unknown))
        }
    }

    override fun resolveRequest(id: String, qrCode: Boolean, cancel: Boolean): Flow<Result<PendingRequestDTO?, Error>> = flow {
        emit(Result.Loading())
        try {
            // The current TOTP code is sent along with the resolution
            val code = authLib.auth().getCode() ?: ""
            val result = authLib.auth()
                .resolveRequest(id, RequestDTO(qrCode, cancel, code))
            emit(result)
        } catch (e: Exception) {
            emit(Result.Error(DataError.Network.Unknown))
        }
    }


    override fun getNewDeviceCode(): Flow<Result<String, Error>> = flow {
        emit(Result.Loading())
        try {
            val repository = authLib.auth()
            val result = repository.getNewDeviceCode()
            emit(result)
        } catch (e: Exception) {
            emit(Result.Error(DataError.Network.Unknown))
        }
    }


}
