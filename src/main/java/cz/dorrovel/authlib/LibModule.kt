/*
 * Lists the library's shared dependencies: context, customer settings, API client, repositories
 * and cipher manager.
 */
package cz.dorrovel.authlib

import android.content.Context

interface LibModule {

    val appContext: Context

    val customerId: String

    val baseUrl: String

    val api: LibAuthApiClient

    val authRepository: LibAuthRepository

    val dataStoreRepository: LibDataStoreRepository

    val cryptoManager: CipherManager
}
