/*
 * Defines the dependency container: the configuration values, plus the API client, the
 * repositories and the cipher manager built from them.
 */
package cz.dorrovel.postauth

import android.content.Context

internal interface LibModule {
    val appContext: Context
    val customerId: String
    val baseUrl: String

    val api: LibAuthApiClient
    val authRepository: LibAuthRepository
    val dataStoreRepository: LibDataStoreRepository
    val cryptoManager: CipherManager
}
