/*
 * Serves as the library's public entry point: every LibAuthRepository call is passed unchanged to
 * the module's authRepository. The module is built in the constructor, but its dependencies stay
 * lazy. The keystore and data store are therefore first touched by the first forwarded call, which
 * builds authRepository, the api, dataStoreRepository and cryptoManager in turn.
 */
package cz.dorrovel.postauth

import android.content.Context

class PostAuth(appContext: Context, customerId: String, baseUrl: String) : LibAuthRepository {
    /**
     * Each PostAuth instance builds its own module, so separate instances do not share their
     * lazily built dependencies.
     */
    private val libModule: LibModule = LibModuleImpl(appContext, customerId, baseUrl)

    override suspend fun registerDevice(code: String) = libModule.authRepository.registerDevice(code)

    override suspend fun verifyRegistration(code: String, smsCode: String) = libModule.authRepository.verifyRegistration(code, smsCode)

    override suspend fun getPendingRequest() = libModule.authRepository.getPendingRequest()

    override suspend fun resolveRequest(id: String, qrCode: Boolean, cancel: Boolean) = libModule.authRepository.resolveRequest(id, qrCode, cancel)

    override suspend fun getCode() = libModule.authRepository.getCode()

    override suspend fun getNewDeviceCode() = libModule.authRepository.getNewDeviceCode()

    override suspend fun removeDevice() = libModule.authRepository.removeDevice()

    override suspend fun isDeviceRegistered() = libModule.authRepository.isDeviceRegistered()

    override suspend fun updateFCMToken(fcmToken: String) = libModule.authRepository.updateFCMToken(fcmToken)

    override fun getUserName() = libModule.authRepository.getUserName()
}
