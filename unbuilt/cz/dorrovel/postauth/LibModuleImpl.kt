/*
 * Builds every dependency lazily on first access, so the order of creation follows use. The api
 * and authRepository pull in dataStoreRepository, which in turn pulls in cryptoManager. Each
 * instance is created once and then shared.
 */
package cz.dorrovel.postauth

import android.content.Context

internal class LibModuleImpl(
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
        LibDataStoreRepositoryImpl(getDataStore(appContext), cryptoManager)
    }

    override val cryptoManager: CipherManager by lazy {
        LibCryptoManagerImpl()
    }

}
