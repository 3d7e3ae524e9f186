/*
 * Builds each dependency lazily on first access and then reuses it. The API client and the auth
 * repository both get the data store repository, which gets the cipher manager. So the first read
 * of api also builds those two.
 */
package cz.dorrovel.authlib

import android.content.Context

class LibModuleImpl(
    override val appContext: Context,
    override val customerId: String,
    override val baseUrl: String
) : LibModule {

    override val api: LibAuthApiClient by lazy {
        LibAuthApiClient(customerId, baseUrl, dataStoreRepository, appContext)
    }

    override val authRepository: LibAuthRepository by lazy {
        LibAuthRepositoryImpl(api, dataStoreRepository)
    }

    override val dataStoreRepository: LibDataStoreRepository by lazy {
        LibDataStoreRepositoryImpl(
            appContext.getDataStore(),
            cryptoManager
        )
    }

    override val cryptoManager: CipherManager by lazy {
        LibCryptoManagerImpl()
    }
}
