/*
 * Holds the user's authorization as a StateFlow that starts at false. Callers change it only by
 * sending SecurityEvent.Authorize to onEvent. The when over the sealed class is exhaustive, so any
 * new event needs its own branch.
 */
package cz.dorrovel.app

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class SecurityViewModel: ViewModel() {
    private val _isAuthorized = MutableStateFlow(false)
    val isAuthorized: StateFlow<Boolean> = _isAuthorized.asStateFlow()

    fun onEvent(event: SecurityEvent) {
        when (event) {
            is SecurityEvent.Authorize -> {
                _isAuthorized.value = event.isAuthorized
            }
        }
    }
}
