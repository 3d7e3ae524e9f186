/*
 * Keeps four secret strings (a TOTP secret, a bearer token, a refresh token and an FCM token) in a
 * preferences DataStore, run through the cipher manager on the way in and out. Each value has a
 * flow that decrypts the stored text on every DataStore emission. Each value has a one-shot getter
 * that takes that flow's first value. Saving null removes the key instead of storing anything. The
 * store itself comes from a per-path cache, so every caller shares one DataStore for the file.
 */
package cz.dorrovel.authlib

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class LibDataStoreRepositoryImpl(
    private val dataStore: DataStore<Preferences>,
    val cryptoManager: CipherManager
) : LibDataStoreRepository {

    /**
     * These key names are what sits on disk, so renaming one leaves earlier saved values
     * unreachable.
     */
    private object PreferencesKey {
        val TOTP_SECRET = stringPreferencesKey(name = "TOTP_SECRET")
        val BEARER_TOKEN = stringPreferencesKey("BEARER_TOKEN")
        val REFRESH_TOKEN = stringPreferencesKey("REFRESH_TOKEN")
        val FCM_TOKEN_TOKEN = stringPreferencesKey("FCM_TOKEN_TOKEN")
    }

    override val totpSecret: Flow<String?> =
        dataStore.data
            .map { preferences ->
                preferences[PreferencesKey.TOTP_SECRET]?.let {
                    // A decrypt failure for this value becomes a logged stack trace and a null.
                    // The other three flows let the exception reach whoever collects them.
                    try {
                        cryptoManager.decrypt(it)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        null
                    }
                }
            }

    override val fcmToken: Flow<String?> =
        dataStore.data
            .map { preferences ->
                preferences[PreferencesKey.FCM_TOKEN_TOKEN]?.let { cryptoManager.decrypt(it) }
            }

    override val bearerToken: Flow<String?> =
        dataStore.data.map { preferences ->
            preferences[PreferencesKey.BEARER_TOKEN]?.let { cryptoManager.decrypt(it) }
        }

    override val refreshToken: Flow<String?> =
        dataStore.data.map { preferences ->
            preferences[PreferencesKey.REFRESH_TOKEN]?.let { cryptoManager.decrypt(it) }
        }

    override suspend fun saveTotpSecret(totpSecret: String?) {
        // The write goes through edit, so it is applied atomically and the flows re-emit
        // afterwards.
        dataStore.edit { preferences ->
            if (totpSecret != null) {
                preferences[PreferencesKey.TOTP_SECRET] = cryptoManager.encrypt(totpSecret)
            } else {
                preferences.remove(key = PreferencesKey.TOTP_SECRET)
            }
        }
    }

    override suspend fun getFcmToken(): String? {
        // first() reads the current snapshot and stops collecting, so this suspends only until the
        // data has been loaded once.
        return fcmToken.first()
    }

    override suspend fun saveFcmToken(token: String?) {
        dataStore.edit { preferences ->
            if (token != null) {
                preferences[PreferencesKey.FCM_TOKEN_TOKEN] = cryptoManager.encrypt(token)
            } else {
                preferences.remove(key = PreferencesKey.FCM_TOKEN_TOKEN)
            }
        }
    }

    override suspend fun getBearerToken(): String? {
        return bearerToken.first()
    }

    override suspend fun saveBearerToken(token: String?) {
        dataStore.edit { preferences ->
            if (token != null) {
                preferences[PreferencesKey.BEARER_TOKEN] = cryptoManager.encrypt(token)
            } else {
                preferences.remove(key = PreferencesKey.BEARER_TOKEN)
            }
        }
    }

    override suspend fun getRefreshToken(): String? {
        return refreshToken.first()
    }

    override suspend fun saveRefreshToken(token: String?) {
        dataStore.edit { preferences ->
            if (token != null) {
                preferences[PreferencesKey.REFRESH_TOKEN] = cryptoManager.encrypt(token)
            } else {
                preferences.remove(key = PreferencesKey.REFRESH_TOKEN)
            }
        }
    }

    override suspend fun cleanAll() {
        // Clears every key in this file, including any not listed in PreferencesKey.
        dataStore.edit { preferences ->
            preferences.clear()
        }
    }
}

/**
 * The library's own preferences file, apart from the app's. One DataStore per file: a second one
 * on the same file would fail, so each file's store is kept and handed out again.
 */
private val dataStores = mutableMapOf<String, DataStore<Preferences>>()

internal fun Context.getDataStore(): DataStore<Preferences> {
    // This resolves to the app's files directory, under
    // datastore/auth_lib_datastore.preferences_pb.
    val file = preferencesDataStoreFile("auth_lib_datastore")
    // The lock stops two threads from each creating a store for the same path.
    return synchronized(dataStores) {
        dataStores.getOrPut(file.absolutePath) { PreferenceDataStoreFactory.create { file } }
    }
}
