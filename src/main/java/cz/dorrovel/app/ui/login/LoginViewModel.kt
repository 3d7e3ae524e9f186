/*
 * Holds the PIN-entry state for the login screen and runs device registration. Keypad events edit
 * the code in loginState, which can grow to six characters by single keys, and "next" is enabled
 * only when the code is exactly six long. The next or inputAll events pass the code to login,
 * which collects the repository's registerDevice flow. A Loading result sets isLoading, an error
 * clears it and emits a wrong-code event followed by a dialog, and success clears it and emits
 * navigation with the code. One-off events go out on sharedFlow, while lasting UI data lives in
 * loginState.
 */
package cz.dorrovel.app.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cz.dorrovel.app.data.repository.MyAuthRepository
import cz.dorrovel.authlib.DataError
import cz.dorrovel.authlib.Result

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class LoginViewModel(
    val authRepository: MyAuthRepository,
) : ViewModel() {

    /**
     * With replay 0, an event emitted while nothing collects is not kept, so the screen must be
     * collecting sharedFlow to receive it. The unbounded extra buffer lets emit return without
     * waiting for slow collectors.
     */
    private val _sharedFlow = MutableSharedFlow<ScreenEvents>(
        replay = 0,
        extraBufferCapacity = Int.MAX_VALUE,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    val sharedFlow: SharedFlow<ScreenEvents> = _sharedFlow.asSharedFlow()

    private val _loginState = MutableStateFlow(LoginState())
    val loginState: StateFlow<LoginState> = _loginState.asStateFlow()

    fun login(code: String) {

        // This blocks a second registration only after a Loading result has already set isLoading.
        if (_loginState.value.isLoading){
            return
        }

        // Each accepted call starts a separate collection in viewModelScope, which ends when the
        // view model is cleared.
        authRepository.registerDevice(code).onEach { result ->
            when (result) {
                is Result.Error -> {

                    // The wrong-code event is always emitted before the dialog event, whatever the
                    // error type.
                    _sharedFlow.emit(ScreenEvents.WrongCodeEvent)

                    // The dialog is emitted for every attempt of the state update.
                    _loginState.update {
                        when (val error = result.error) {
                            is DataError.Network.HttpError -> _sharedFlow.emit(
                                ScreenEvents.ShowDialogEvent(
                                    title = error.displayTitle ?: "Chyba",
                                    message = error.displayMessage ?: "Neznámá chyba"
                                )
                            )

                            is DataError.Network.NoInternet -> _sharedFlow.emit(
                                ScreenEvents.ShowDialogEvent(
                                    title = "Chyba připojení",
                                    message = "Nepodařilo se navázat spojení se serverem. Zkontrolujte prosím své připojení k internetu a zkuste to znovu."
                                )
                            )

                            is DataError.Network.Unauthorize -> _sharedFlow.emit(
                                ScreenEvents.ShowDialogEvent(
                                    title = error.displayTitle ?: "Chyba",
                                    message = error.displayMessage ?: "Chyba autorizace"
                                )
                            )

                            else -> _sharedFlow.emit(
                                ScreenEvents.ShowDialogEvent(
                                    title = "Chyba",
                                    message = "Neznámá chyba"
                                )
                            )
                        }

                        // Loading is cleared in the same update that picks the dialog.
                        it.copy(isLoading = false)
                    }
                }

                is Result.Loading -> _loginState.update { it.copy(isLoading = true) }

                is Result.Success -> {
                    // The state is updated before the navigation event goes out.
                    _loginState.update { it.copy(isLoading = false) }
                    _sharedFlow.emit(ScreenEvents.GoToNextScreenEvent(code))
                }
            }

        }.launchIn(viewModelScope)
    }

    fun onEvent(event: PinKeyEvent) {
        when (event) {
            is PinKeyEvent.add -> if (_loginState.value.code.length < 6) {
                _loginState.update {
                    it.copy(code = it.code + event.key)
                }
            }

            is PinKeyEvent.remove -> if (_loginState.value.code.isNotEmpty()) {
                _loginState.update {
                    // This drops the last character; for example, "123" has lastIndex 2, so
                    // removeRange(2, 3) gives "12".
                    it.copy(code = it.code.removeRange(it.code.lastIndex, it.code.lastIndex + 1))
                }
            }

            is PinKeyEvent.removeAll -> _loginState.update {
                it.copy(code = "")
            }

            is PinKeyEvent.next -> login(_loginState.value.code)
            is PinKeyEvent.inputAll -> {
                _loginState.update {
                    it.copy(code = event.code)
                }
                // This reads back the stored code, which is the code that was just set.
                login(_loginState.value.code)
            }
            is PinKeyEvent.addAll -> Unit
        }

        // This runs after every event, so the flag follows the current length; an inputAll code
        // longer than six leaves it false.
        _loginState.update { state ->
            state.copy(nextEnabled = state.code.length == 6)
        }
    }

    /**
     * These are one-off signals sent on sharedFlow and are not part of the stored state.
     */
    sealed class ScreenEvents {
        data object WrongCodeEvent : ScreenEvents()
        data class ShowDialogEvent(val title: String, val message: String) : ScreenEvents()
        data class GoToNextScreenEvent(val code: String) : ScreenEvents()
    }

}
