/*
 * Drives an SMS-code verification screen: keypad events passed to onEvent build a code of at most
 * six characters in smsCheckState, and the next action is enabled only at exactly six. The next
 * key hands that code to checkSMS, and newSMS requests another message. Both collect a repository
 * result flow in viewModelScope, turning Loading into isLoading true, Error into dialog events
 * plus isLoading false, and Success into navigation or a confirmation dialog. The screen reads
 * lasting state from smsCheckState and one-off events from sharedFlow, which it must already be
 * collecting when an event is emitted.
 */
package cz.dorrovel.app.ui.smsCheck

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.dorrovel.app.data.repository.MyAuthRepository
import cz.dorrovel.app.ui.login.PinKeyEvent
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

/**
 * The constructor value code is passed unchanged as the first argument of both repository calls.
 */
@KoinViewModel
class SmsCheckViewModel(
   val code: String, val authRepository: MyAuthRepository
) : ViewModel() {

   /**
    * With no replay and an unbounded extra buffer, emit never waits for slow collectors, so
    * SUSPEND never takes effect; an event emitted while nothing subscribes is dropped rather than
    * kept.
    */
   private val _sharedFlow = MutableSharedFlow<ScreenEvents>(
      replay = 0, extraBufferCapacity = Int.MAX_VALUE, onBufferOverflow = BufferOverflow.SUSPEND
   )
   val sharedFlow: SharedFlow<ScreenEvents> = _sharedFlow.asSharedFlow()
   /**
    * Starts from the SmsCheckState defaults; only smsCode, isLoading and nextEnabled are changed
    * in this class.
    */
   private val _smsCheckState = MutableStateFlow(SmsCheckState())
   val smsCheckState: StateFlow<SmsCheckState> = _smsCheckState.asStateFlow()

   fun checkSMS(smsCode: String) {
      // Each call starts a separate collection in viewModelScope, so two quick calls run side by
      // side and both update the same state; every collection is cancelled when the view model is
      // cleared.
      authRepository.verifyRegistration(code, smsCode).onEach { result ->
         when (result) {
            is Result.Error -> {
               // Events are sent again whenever the state update has to be retried
               do {
                  // compareAndSet checks against this snapshot. If a Loading from another request
                  // sets isLoading to true after this read, the swap fails and the loop emits
                  // WrongCodeEvent and the dialog a second time.
                  val state = _smsCheckState.value
                  // WrongCodeEvent goes out before the dialog for every error kind, network
                  // failures included.
                  _sharedFlow.emit(ScreenEvents.WrongCodeEvent)
                  when (val error = result.error) {
                     is DataError.Network.NoInternet -> {
                        _sharedFlow.emit(
                           ScreenEvents.ShowDialogEvent(
                              "Chyba připojení",
                              "Nepodařilo se navázat spojení se serverem. Zkontrolujte prosím své připojení k internetu a zkuste to znovu."
                           )
                        )
                     }

                     is DataError.Network.HttpError -> {
                        // The error's own title and message are shown when present, otherwise a
                        // generic fallback; Unauthorize is handled the same way below.
                        _sharedFlow.emit(
                           ScreenEvents.ShowDialogEvent(
                              error.displayTitle ?: "Chyba",
                              error.displayMessage ?: "Neznámá chyba"
                           )
                        )
                     }

                     is DataError.Network.Unauthorize -> {
                        _sharedFlow.emit(
                           ScreenEvents.ShowDialogEvent(
                              error.displayTitle ?: "Chyba",
                              error.displayMessage ?: "Neznámá chyba"
                           )
                        )
                     }

                     else -> {
                        _sharedFlow.emit(ScreenEvents.ShowDialogEvent("Chyba", "Neznámá chyba"))
                     }
                  }
               } while (!_smsCheckState.compareAndSet(
                     state, state.copy(isLoading = false)
                  )
               )

            }

            is Result.Loading -> {
               _smsCheckState.update {
                  it.copy(isLoading = true)
               }
            }

            is Result.Success -> {
               // Loading is cleared first, so the state already shows isLoading false when
               // GoToNextScreenEvent is delivered.
               _smsCheckState.update {
                  it.copy(isLoading = false)
               }
               _sharedFlow.emit(ScreenEvents.GoToNextScreenEvent)
            }
         }
      }.launchIn(viewModelScope)
   }

   fun newSMS() {
      // Requests a new message for the same code. Unlike checkSMS, its error path emits only the
      // dialog and no WrongCodeEvent, then clears isLoading with the same retry loop.
      authRepository.registerDevice(code).onEach { result ->
         when (result) {
            is Result.Error -> {
               do {
                  val value = _smsCheckState.value
                  when (val error = result.error) {
                     is DataError.Network.NoInternet -> {
                        _sharedFlow.emit(
                           ScreenEvents.ShowDialogEvent(
                              "Chyba připojení",
                              "Nepodařilo se navázat spojení se serverem. Zkontrolujte prosím své připojení k internetu a zkuste to znovu."
                           )
                        )
                     }

                     is DataError.Network.HttpError -> {
                        _sharedFlow.emit(
                           ScreenEvents.ShowDialogEvent(
                              error.displayTitle ?: "Chyba",
                              error.displayMessage ?: "Neznámá chyba"
                           )
                        )
                     }

                     is DataError.Network.Unauthorize -> {
                        _sharedFlow.emit(
                           ScreenEvents.ShowDialogEvent(
                              error.displayTitle ?: "Chyba",
                              error.displayMessage ?: "Neznámá chyba"
                           )
                        )
                     }

                     else -> {
                        _sharedFlow.emit(ScreenEvents.ShowDialogEvent("Chyba", "Neznámá chyba"))
                     }
                  }
               } while (!_smsCheckState.compareAndSet(
                     value, value.copy(isLoading = false)
                  )
               )


            }

            is Result.Loading -> {
               _smsCheckState.update {
                  it.copy(isLoading = true)
               }
            }

            is Result.Success -> {
               // Success also empties the typed code, so the user starts the new code from
               // scratch.
               _smsCheckState.update {
                  it.copy(
                     smsCode = "", isLoading = false
                  )
               }
               _sharedFlow.emit(
                  ScreenEvents.ShowDialogEvent(
                     "SMS znovu odeslána",
                     "Nová ověřovací zpráva byla odeslána na vaše číslo."
                  )
               )
            }
         }
      }.launchIn(viewModelScope)

   }

   fun onEvent(event: PinKeyEvent) {
      when (event) {
         is PinKeyEvent.remove -> {
            // Drops the last character; the empty check keeps removeRange from being called with a
            // lastIndex of -1. For example, "123" becomes "12".
            if (_smsCheckState.value.smsCode.isNotEmpty()) {
               _smsCheckState.update {
                  it.copy(
                     smsCode = it.smsCode.removeRange(
                        it.smsCode.lastIndex, it.smsCode.lastIndex + 1
                     )
                  )
               }
            }
         }

         is PinKeyEvent.add -> {
            // Appends one key only while fewer than six characters are held, so a seventh press is
            // ignored.
            if (_smsCheckState.value.smsCode.length < 6) {
               _smsCheckState.update {
                  it.copy(
                     smsCode = it.smsCode + event.key
                  )
               }
            }
         }

         is PinKeyEvent.next -> {
            // Sends the current code as typed; its length is not checked here, and only
            // nextEnabled reflects it.
            checkSMS(_smsCheckState.value.smsCode)
         }

         is PinKeyEvent.removeAll -> {
            _smsCheckState.update {
               it.copy(
                  smsCode = ""
               )
            }
         }

         is PinKeyEvent.addAll -> {}
         is PinKeyEvent.inputAll -> {}
      }
      // Runs after every event, no-op ones included. Adding a sixth digit to "12345" sets
      // nextEnabled to true, and removing one sets it back to false.
      _smsCheckState.update {
         it.copy(
            nextEnabled = it.smsCode.length == 6
         )
      }

   }

   /**
    * One-off screen commands sent through sharedFlow; ShowDialogEvent carries text that has
    * already been resolved.
    */
   sealed class ScreenEvents {
      data object GoToNextScreenEvent : ScreenEvents()
      data class ShowDialogEvent(val title: String, val message: String) : ScreenEvents()
      data object WrongCodeEvent : ScreenEvents()


   }

}
