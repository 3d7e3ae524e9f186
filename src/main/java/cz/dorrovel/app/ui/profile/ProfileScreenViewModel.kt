/*
 * Holds the profile screen state and turns profile events into state changes or one-off UI events.
 * Construction reads the user name from authLib once and starts collecting the biometric flag from
 * dataStoreRepository into the state flow. DeleteAllData collects removeDevice and maps Loading,
 * Error and Success to the isLoading flag, to a dialog event, or to local cleanup followed by
 * LogoutSuccess. EnableBiometric only writes the flag back, and the state picks it up through the
 * same collection.
 */
package cz.dorrovel.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.dorrovel.app.data.repository.DataStoreRepository
import cz.dorrovel.app.data.repository.MyAuthRepository
import cz.dorrovel.authlib.AuthLib
import cz.dorrovel.authlib.DataError
import cz.dorrovel.authlib.Result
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
class ProfileScreenViewModel(val authLib: AuthLib, val dataStoreRepository: DataStoreRepository, val myAuthRepository: MyAuthRepository): ViewModel() {


    private val _profileScreenState = MutableStateFlow(ProfileScreenState())
    val profileScreenState: StateFlow<ProfileScreenState> = _profileScreenState.asStateFlow()

    /**
     * With no replay and no buffer, emit waits until every active collector takes the event, and
     * events emitted while nobody collects are lost.
     */
    private val _sharedFlow = MutableSharedFlow<ScreenEvents>()
    val sharedFlow: SharedFlow<ScreenEvents> = _sharedFlow.asSharedFlow()

    /**
     * Events sent once through sharedFlow rather than stored in the state.
     */
    sealed class ScreenEvents {

        class LogoutSuccess(): ScreenEvents()
        data class ShowDialogEvent(val title: String, val message: String): ScreenEvents()

    }

    init {
        // The name is read only here, so later changes in authLib never reach the state.
        _profileScreenState.update {
            it.copy(
                userName = authLib.auth().getUserName() ?: "-"
            )
        }

        loadBiometric()
    }

    /**
     * Each value from biometricAuth overwrites biometricEnabled for as long as viewModelScope
     * lives, and calling this again adds a second collector beside the first.
     */
    fun loadBiometric(){
        dataStoreRepository.biometricAuth.onEach { enabled ->

            _profileScreenState.update {
                it.copy(
                    biometricEnabled = enabled
                )
            }


        }.launchIn(viewModelScope)
    }

    fun onEvent(event: ProfileScreenEvent){
        when(event){
            is ProfileScreenEvent.DeleteAllData -> {

                // Every DeleteAllData event launches a new collection, so repeated events run
                // removeDevice again, side by side.
                myAuthRepository.removeDevice()
                    .onEach {  result  ->
                        when (result) {
                            is Result.Error -> {
                                // The spinner is cleared before the dialog is emitted, because
                                // emit may suspend until the UI collects it.
                                _profileScreenState.update {
                                        it.copy(
                                            isLoading = false
                                        )
                                    }


                                // No-internet errors get a fixed message, HTTP and unauthorized
                                // errors use their display title and message when present with
                                // generic fallbacks, and any other error gets only the generic
                                // text.
                                when(val err = result.error) {
                                    is DataError.Network.NoInternet -> {
                                        _sharedFlow.emit(ScreenEvents.ShowDialogEvent(title = "Chyba připojení", message = "Nepodařilo se navázat spojení se serverem. Zkontrolujte prosím své připojení k internetu a zkuste to znovu."))

                                    }
                                    is DataError.Network.HttpError->{
                                        _sharedFlow.emit(ScreenEvents.ShowDialogEvent(title = err.displayTitle ?: "Chyba", message = err.displayMessage ?: "Neznámá chyba"))

                                    }
                                    is DataError.Network.Unauthorize->{
                                        _sharedFlow.emit(ScreenEvents.ShowDialogEvent(title = err.displayTitle ?: "Chyba", message = err.displayMessage ?: "Neznámá chyba"))
                                    }
                                    else -> {
                                        _sharedFlow.emit(ScreenEvents.ShowDialogEvent(title = "Chyba", message = "Neznámá chyba"))
                                    }
                                }

                            }
                            is Result.Loading -> {


                                // Loading only raises the flag, and the later Error or Success
                                // branch lowers it.
                                _profileScreenState.update {
                                        it.copy(
                                            isLoading = true
                                        )
                                    }


                            }
                            is Result.Success -> {


                               // Local data is cleaned before LogoutSuccess is emitted. This
                               // happens only after the device was removed.
                               dataStoreRepository.cleanAll()

                                _profileScreenState.update {
                                        it.copy(
                                            isLoading = false
                                        )
                                    }

                                // LogoutSuccess goes out last, after cleanup and the loading
                                // reset, so the UI never sees it while local data still exists.
                                _sharedFlow.emit(ScreenEvents.LogoutSuccess())

                            }
                        }

                    }.launchIn(viewModelScope)
            }

            is ProfileScreenEvent.EnableBiometric->{
                // The state is not set here, and biometricEnabled follows whatever biometricAuth
                // then emits to the collector started in loadBiometric.
                viewModelScope.launch { dataStoreRepository.saveBiometricAuth(event.enable) }
            }
        }
    }
}
