package cz.dorrovel.app.ui.composables

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.dorrovel.app.utils.ConnectivityObserver
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import org.koin.android.annotation.KoinViewModel

/**
 * A [ViewModel] that observes and exposes the app's network connectivity status.
 *
 * This ViewModel uses a [ConnectivityObserver] to get updates on network availability.
 * It provides a [StateFlow] that any UI component can observe to reactively update its state
 * based on whether the device is connected to the internet.
 *
 * The upstream stays active for 5 seconds after the last subscriber is gone,
 * and the initial value is `false`.
 *
 * @param connectivityObserver The service responsible for monitoring network connectivity.
 */
@KoinViewModel
class ConnectivityViewModel(
    private val connectivityObserver: ConnectivityObserver
) : ViewModel() {

    /**
     * The five-second grace keeps the upstream alive across short unsubscribe gaps, such as
     * configuration changes. Until the first emission, the initial false reads as disconnected.
     */
    val isConnected: StateFlow<Boolean> = connectivityObserver.isConnected()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
}
