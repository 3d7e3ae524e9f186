package cz.dorrovel.app.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Single

/**
 * Interface pro práci s DataStore pro správu nastavení aplikace.
 * Definuje metody pro správu PIN kódu, biometrických dat a tutoriálu.
 */
interface DataStoreRepository {

    /**
     * Flow, který emituje aktuální PIN kód uložený v DataStore.
     */
    val currentPin: Flow<String>

    /**
     * Suspend funkce pro uložení PIN kódu do DataStore.
     *
     * @param pin PIN kód k uložení
     */
    suspend fun savePin(pin: String)

    /**
     * Flow, který emituje informaci, zda je biometrické ověření povoleno.
     */
    val biometricAuth: Flow<Boolean>

    /**
     * Suspend funkce pro uložení nastavení biometrického ověření.
     *
     * @param enable true pokud má být biometrické ověření povoleno, false pokud zakázáno
     */
    suspend fun saveBiometricAuth(enable: Boolean)

    /**
     * Suspend funkce pro načtení nastavení biometrického ověření.
     *
     * @return true pokud je biometrické ověření povoleno, jinak false
     */
    suspend fun getBiometricEnabled(): Boolean

    /**
     * Flow, který emituje stav dokončení tutoriálu:
     * true pokud je tutoriál dokončen, false v opačném případě.
     */
    val isTutorialCompleted: Flow<Boolean>

    /**
     * Suspend funkce pro uložení stavu dokončení tutoriálu.
     *
     * @param completed true pokud je tutoriál dokončen, false v opačném případě
     */
    suspend fun saveTutorialCompleted(completed: Boolean)

    /**
     * Suspend funkce pro vyčištění všech uložených dat z DataStore.
     */
    suspend fun cleanAll()
}

/**
 * Single instance because DataStore fails at runtime if two instances use the same file at once.
 */
@Single
fun provideDataStore(context: Context): DataStore<Preferences> {
    return PreferenceDataStoreFactory.create(
        produceFile = { context.preferencesDataStoreFile("post_id_datastore") }
    )
}
