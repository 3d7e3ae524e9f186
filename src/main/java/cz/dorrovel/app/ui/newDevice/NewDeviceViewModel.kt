/*
 * Requests a new-device code from the auth repository when created and on each Refresh event. The
 * repository flow's Loading, Success and Error results are folded into one StateFlow that the
 * screen observes.
 */
package cz.dorrovel.app.ui.newDevice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.dorrovel.app.data.repository.MyAuthRepository
import cz.dorrovel.authlib.Result
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class NewDeviceViewModel(val authRepository: MyAuthRepository) : ViewModel() {

    /**
     * Only this class writes the state; the screen sees a read-only view.
     */
    private val _newDeviceState: MutableStateFlow<NewDeviceState> = MutableStateFlow(NewDeviceState())
    val newDeviceState = _newDeviceState.asStateFlow()

    init {
        getNewDeviceCode()
    }

    /**
     * Collection runs in viewModelScope, so it stops when the view model is cleared; Error keeps
     * no message and just clears the code.
     */
    fun getNewDeviceCode() {
        authRepository
            .getNewDeviceCode()
            .onEach { result->
                when(result){
                    is Result.Loading -> _newDeviceState.update { it.copy(isLoading = true) }
                    is Result.Success -> _newDeviceState.update { it.copy(isLoading = false, code = result.data) }
                    is Result.Error -> _newDeviceState.update { it.copy(isLoading = false, code = null) }
                }
            }
            .launchIn(viewModelScope)
    }

    fun onEvent(event: ScreenEvents) {
        when(event){
            ScreenEvents.Refresh -> {
                getNewDeviceCode()
            }
        }
    }

    sealed class ScreenEvents {
        data object Refresh : ScreenEvents()
    }

}
