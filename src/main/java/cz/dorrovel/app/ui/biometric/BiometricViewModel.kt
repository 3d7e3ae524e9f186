/*
 * Holds the biometric screen's state and turns BiometricEvent values into repository writes and
 * one-shot navigation events. On creation it subscribes to the stored biometric flag and copies
 * each value into biometricState. Because of that, ActivateBiometric only writes the flag and the
 * state follows through the subscription. GoToNextScreen marks the tutorial completed and then
 * emits GoToNextScreenEvent on sharedFlow. Resume copies the prompt result directly into the
 * state.
 */
package cz.dorrovel.app.ui.biometric

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cz.dorrovel.app.data.repository.DataStoreRepository

import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class BiometricViewModel(val dataStoreRepository: DataStoreRepository) : ViewModel() {
    /**
     * There is no replay, so a collector that subscribes late misses earlier events. The unbounded
     * extra buffer lets emit return without waiting for slow collectors.
     */
    private val _sharedFlow = MutableSharedFlow<ScreenEvents>(
        replay = 0, extraBufferCapacity = Int.MAX_VALUE, onBufferOverflow = BufferOverflow.SUSPEND
    )
    val sharedFlow = _sharedFlow.asSharedFlow()

    private val _biometricState = MutableStateFlow(BiometricState())
    val biometricState: StateFlow<BiometricState> = _biometricState.asStateFlow()

    init {
        loadBiometric()
    }

    fun loadBiometric() {
        // The collection is tied to viewModelScope and stops when the view model is cleared. Each
        // call to this method starts one more collector.
        dataStoreRepository.biometricAuth.onEach { biometric ->
            _biometricState.value = _biometricState.value.copy(
                biometricEnabled = biometric
            )
        }.launchIn(viewModelScope)
    }

    fun onEvent(event: BiometricEvent) {
        when (event) {
            is BiometricEvent.ActivateBiometric -> {
                viewModelScope.launch {
                    dataStoreRepository.saveBiometricAuth(
                        true
                    )

                }
            }

            is BiometricEvent.GoToNextScreen -> {
                viewModelScope.launch {
                    dataStoreRepository.saveTutorialCompleted(
                        true
                    )
                    // This emit runs only after the save finishes, so navigation always comes
                    // after the tutorial flag is stored.
                    _sharedFlow.emit(ScreenEvents.GoToNextScreenEvent)
                }
            }

            is BiometricEvent.Resume -> {
                // A Resume carrying null clears any earlier prompt result.
                _biometricState.value = _biometricState.value.copy(
                    biometricResult = event.biometricResult
                )
            }
        }
    }

    sealed class ScreenEvents {
        data object GoToNextScreenEvent : ScreenEvents()
    }
}
