/*
 * Runs PIN entry. onEvent edits the typed PIN in pinState and compares it with the stored PIN,
 * which init copies from the repository into savedPin. Success, failure or a request to show the
 * biometric prompt goes out once on sharedFlow for the screen to collect. biometricEnabled in the
 * state follows the repository's biometricAuth flow.
 */
package cz.dorrovel.app.ui.pin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.dorrovel.app.data.repository.DataStoreRepository
import cz.dorrovel.app.ui.login.PinKeyEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class PinScreenViewModel(val dataStoreRepository: DataStoreRepository) : ViewModel(){
    private val _pinState = MutableStateFlow(PinState())
    val pinState = _pinState.asStateFlow()
    /**
     * Null until the repository's currentPin flow delivers a value, and while it is null no typed
     * PIN can match it.
     */
    private val _savedPin = MutableStateFlow<String?>(null)
    val savedPin = _savedPin.asStateFlow()
    private val _sharedFlow = MutableSharedFlow<PinScreenEvents>()
    val sharedFlow = _sharedFlow.asSharedFlow()

    init {
        dataStoreRepository.biometricAuth.onEach {
            _pinState.value = _pinState.value.copy(biometricEnabled = it)
        }.launchIn(viewModelScope)
        dataStoreRepository.currentPin.onEach {
            _savedPin.value = it
        }.launchIn(viewModelScope)
    }

    fun onEvent(event: PinKeyEvent) {
        viewModelScope.launch {
            when(event){
                is PinKeyEvent.add -> {
                    // lastIndex < 3 means fewer than four characters, so a key is appended only up
                    // to length 4: "123" plus "4" gives "1234", and a fifth key leaves it
                    // unchanged.
                    if(pinState.value.pin.lastIndex < 3)_pinState.value = _pinState.value.copy(pin = pinState.value.pin.plus(event.key))
                    // This check runs after every key, so success fires as soon as the text equals
                    // the stored PIN. Failure fires only at four non-matching characters, and
                    // again on each further key.
                    if(pinState.value.pin == savedPin.value){
                        _sharedFlow.emit(PinScreenEvents.PinSuccess())
                    }else if(pinState.value.pin.length == 4){
                        _sharedFlow.emit(PinScreenEvents.PinFailed())
                    }
                }
                is PinKeyEvent.remove -> {
                    if(_pinState.value.pin.isNotEmpty()){
                        // Drops the last character, and the emptiness check keeps lastIndex from
                        // being -1.
                        _pinState.value = pinState.value.copy(pin = pinState.value.pin.removeRange(pinState.value.pin.lastIndex,pinState.value.pin.lastIndex + 1))
                    }
                }
                is PinKeyEvent.removeAll -> {
                    _pinState.value = pinState.value.copy(pin = "")
                }
                is PinKeyEvent.next -> {
                    showBiometricAndCheck()
                }
                is PinKeyEvent.inputAll -> {
                    // Fills in the stored PIN, or an empty string if none has loaded, and reports
                    // success without comparing anything; addAll below does the same through
                    // update.
                    _pinState.value = _pinState.value.copy(pin= savedPin.value ?: "")
                    _sharedFlow.emit(PinScreenEvents.PinSuccess())
                }
                is PinKeyEvent.addAll -> {
                    _pinState.update { currentState ->currentState.copy(pin= savedPin.value ?: "")}
                    _sharedFlow.emit(PinScreenEvents.PinSuccess())
                }
            }
        }
    }

    fun noBiometricFunction(){
        _pinState.value = _pinState.value.copy(biometricFunctionEnabled = false)
    }

    fun showBiometricAndCheck() {
        viewModelScope.launch {
            if(dataStoreRepository.getBiometricEnabled()){
                    _sharedFlow.emit(PinScreenEvents.ShowBiometric())
            }
        }
    }

    sealed class PinScreenEvents{
        class PinFailed: PinScreenEvents()
        class PinSuccess: PinScreenEvents()
        class ShowBiometric: PinScreenEvents()
    }
}
