/*
 * Runs a two-step PIN creation screen. Keypad events first build pin1, and a next event switches
 * to a confirmation step that builds pin2. A pin2 that matches pin1 is stored through the
 * repository. The UI reads pinState, while one-off NextScreen and ShakePin signals go out through
 * sharedFlow. savedPin mirrors the repository's current PIN, collected from construction for as
 * long as viewModelScope lives.
 */
package cz.dorrovel.app.ui.createPin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cz.dorrovel.app.data.repository.DataStoreRepository
import cz.dorrovel.app.ui.login.PinKeyEvent

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class CreatePinViewModel(
    val dataStoreRepository: DataStoreRepository,
) : ViewModel() {

    private val _pinState = MutableStateFlow(CreatePinState())
    val pinState = _pinState.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until every collector has taken the event, and the
     * event is dropped when nobody collects, so a screen that subscribes late misses earlier
     * signals.
     */
    private val _sharedFlow = MutableSharedFlow<CreatePinScreenEvents>()
    val sharedFlow = _sharedFlow.asSharedFlow()

    private val _savedPin = MutableStateFlow<String?>(null)
    val savedPin = _savedPin.asStateFlow()

    init {
        dataStoreRepository.currentPin
            .onEach {
                _savedPin.value = it
            }.launchIn(viewModelScope)
    }

    fun onEvent(event: PinKeyEvent) {
        if (_pinState.value.isFirstScreen)
            when (event) {
                is PinKeyEvent.add -> {
                    // lastIndex is length minus one, so a fourth key is still accepted: "123"
                    // (lastIndex 2) becomes "1234", and at "1234" (lastIndex 3) further keys are
                    // ignored.
                    if (_pinState.value.pin1.lastIndex < 3)
                        _pinState.value = _pinState.value.copy(pin1 = _pinState.value.pin1 + event.key)
                }

                is PinKeyEvent.remove -> {
                    // Drops only the last character, and an empty pin1 is left unchanged.
                    if (_pinState.value.pin1.isNotBlank()) {
                        _pinState.value = _pinState.value.copy(
                            pin1 = _pinState.value.pin1
                                .removeRange(
                                    _pinState.value.pin1.lastIndex,
                                    _pinState.value.pin1.lastIndex + 1
                                )
                        )
                    }
                }

                is PinKeyEvent.next -> {
                    // Moves to confirmation without checking how long pin1 is.
                    _pinState.value = _pinState.value.copy(isFirstScreen = false)
                }


                else -> { /* ignore */
                }
            }
        else {
            when (event) {
                is PinKeyEvent.add -> {
                    val added = _pinState.value.pin2.lastIndex < 3
                    if (added) {
                        _pinState.value = _pinState.value.copy(pin2 = _pinState.value.pin2 + event.key)
                    }
                    // A match saves as soon as it occurs, even below four digits if pin1 was
                    // shorter, and only once; at four mismatched digits every further add shakes
                    // again.
                    if (_pinState.value.pin2 == _pinState.value.pin1) {
                        // Without the added guard, a rejected fifth key on a pin2 that already
                        // matches would call savePin a second time.
                        if (added) savePin()
                    } else if (_pinState.value.pin2.length == 4) {
                        // emit is a suspend call, so it runs in a coroutine and onEvent itself
                        // never suspends.
                        viewModelScope.launch {
                            _sharedFlow.emit(CreatePinScreenEvents.ShakePin())
                        }
                    }
                }

                is PinKeyEvent.remove -> {
                    if (_pinState.value.pin2.isNotBlank()) {
                        _pinState.value = _pinState.value.copy(
                            pin2 = _pinState.value.pin2
                                .removeRange(
                                    _pinState.value.pin2.lastIndex,
                                    _pinState.value.pin2.lastIndex + 1
                                )
                        )
                    }
                }

                is PinKeyEvent.removeAll -> {
                    // Replaces the whole state with a fresh default, discarding pin1 as well as
                    // pin2.
                    _pinState.value = CreatePinState()
                }

                is PinKeyEvent.next -> {
                }

                else -> { /* ignore */
                }
            }
        }
    }

    fun savePin() {
        viewModelScope.launch {
            // Stores pin2, which equals pin1 when called from onEvent, and NextScreen is emitted
            // only after this call returns in the same coroutine.
            dataStoreRepository.savePin(pinState.value.pin2)
            _sharedFlow.emit(CreatePinScreenEvents.NextScreen())
        }
    }

    sealed class CreatePinScreenEvents {
        class NextScreen : CreatePinScreenEvents()
        class ShakePin : CreatePinScreenEvents()
    }

}
