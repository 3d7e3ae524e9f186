/*
 * Keeps the PIN, the biometrics flag and the tutorial flag in one Preferences DataStore. Each
 * value is read as a Flow mapped from dataStore.data and written through edit, and cleanAll
 * empties the whole store.
 */
package cz.dorrovel.app.data.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The app's settings in its DataStore. Values never saved read as an empty PIN and false flags.
 */
class DataStoreRepositoryImpl(
    private val dataStore: DataStore<Preferences>
) : DataStoreRepository {

    /**
     * These strings are the names the values are stored under, so renaming one leaves values saved
     * under the old name unread.
     */
    private object PreferencesKey {
        val PIN = stringPreferencesKey("PIN")
        val BIOMETRIC_AUTH = booleanPreferencesKey("BIOMETRIC_AUTH")
        val TUTORIAL_COMPLETED = booleanPreferencesKey("TUTORIAL_COMPLETED")
    }

    override val currentPin: Flow<String> = dataStore.data.map { it[PreferencesKey.PIN] ?: "" }

    override suspend fun savePin(pin: String) {
        dataStore.edit { it[PreferencesKey.PIN] = pin }
    }

    override val biometricAuth: Flow<Boolean> = dataStore.data.map { it[PreferencesKey.BIOMETRIC_AUTH] ?: false }

    override suspend fun saveBiometricAuth(enable: Boolean) {
        dataStore.edit { it[PreferencesKey.BIOMETRIC_AUTH] = enable }
    }

    /**
     * Takes only the current value of biometricAuth, suspending until the DataStore yields its
     * first snapshot.
     */
    override suspend fun getBiometricEnabled(): Boolean = biometricAuth.first()

    override val isTutorialCompleted: Flow<Boolean> =
        dataStore.data.map { it[PreferencesKey.TUTORIAL_COMPLETED] ?: false }

    override suspend fun saveTutorialCompleted(completed: Boolean) {
        dataStore.edit { it[PreferencesKey.TUTORIAL_COMPLETED] = completed }
    }

    /**
     * Removes every key in the store, not just the three above, so all three flows fall back to
     * their defaults afterwards.
     */
    override suspend fun cleanAll() {
        dataStore.edit { it.clear() }
    }
}
