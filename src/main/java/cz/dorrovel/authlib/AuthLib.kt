/*
 * Entry point that builds one LibModuleImpl from context, customer id and base URL, then hands out
 * its auth repository.
 */
package cz.dorrovel.authlib

import android.content.Context

class AuthLib(
    appContext: Context,
    customerId: String,
    fcmToken: String,
    baseUrl: String
) {
    private val libModule: LibModule = LibModuleImpl(
        appContext = appContext,
        customerId = customerId,
        baseUrl = baseUrl
    )

    /**
     * Returns the same repository on each call, since the module is created once per instance.
     */
    fun auth(): LibAuthRepository {
        return libModule.authRepository
    }
}
