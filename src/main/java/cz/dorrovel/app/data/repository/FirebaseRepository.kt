/*
 * Contract for a cached messaging token and a flow that delivers it.
 */
package cz.dorrovel.app.data.repository

import kotlinx.coroutines.flow.Flow

interface FirebaseRepository {
    var token: String
    fun getFirebaseToken(): Flow<String?>
}
