/*
 * Drives a request screen: it polls the repository for a pending request, resolves a request by id
 * or from a QR code, and keeps a TOTP code and its countdown fresh. Lasting UI data lives in one
 * RequestState flow, while one-off results go out through sharedFlow as ScreenEvents. Every event
 * from the notification bus restarts polling. The TOTP loop starts in init and runs for the life
 * of viewModelScope, but polling starts only through onEvent or a notification.
 */
package cz.dorrovel.app.ui.request

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.dorrovel.app.PushNotificationService
import cz.dorrovel.app.data.repository.MyAuthRepository
import cz.dorrovel.app.utils.NotificationEventBus
import cz.dorrovel.authlib.DataError
import cz.dorrovel.authlib.Result
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.Factory

@KoinViewModel
@Factory
class RequestViewModel(
    val myAuthRepository: MyAuthRepository,
    val notificationEventBus: NotificationEventBus,
) : ViewModel() {
    /**
     * Holds the polling coroutine; fetchRequests cancels and replaces it, and fetchStop clears it,
     * so at most one poll loop runs at a time.
     */
    var job: Job? = null
    val notificationEvents: SharedFlow<Unit> = notificationEventBus.events

    private val _requestState = MutableStateFlow(RequestState())
    val requestState: StateFlow<RequestState> = _requestState.asStateFlow()

    /**
     * No replay, so a ConfirmRequest emitted while nothing collects is lost rather than delivered
     * later.
     */
    private val _sharedFlow = MutableSharedFlow<ScreenEvents>()
    val sharedFlow: SharedFlow<ScreenEvents> = _sharedFlow.asSharedFlow()

    init {
        notificationEvents.onEach {
            fetchRequests()
        }.launchIn(viewModelScope)

        refreshTotp()
    }

    fun resolveRequest(id: String, cancel: Boolean, fromQR: Boolean = false) {
        myAuthRepository.resolveRequest(id = id, qrCode = fromQR, cancel = cancel)
            .onEach { result ->
                when (result) {
                    is Result.Error -> _requestState.update {
                        _sharedFlow.emit(value = ScreenEvents.ConfirmRequest(false))
                        it.copy(
                            isLoading = false,
                        )
                    }

                    is Result.Loading -> _requestState.update {
                        it.copy(
                            isLoading = true
                        )
                    }

                    is Result.Success -> _requestState.update {
                        // Success also drops pendingRequest, so the screen no longer shows the
                        // request that was just resolved.
                        PushNotificationService.clearNotification()
                        _sharedFlow.emit(value = ScreenEvents.ConfirmRequest(true))
                        it.copy(
                            isLoading = false,
                            pendingRequest = null
                        )
                    }
                }
            }.launchIn(viewModelScope)
    }

    fun refreshTotp() {
        viewModelScope.launch {
            // The timer counts 100 ms ticks: from 0 it climbs by one per tick to 300, which takes
            // about 30 seconds, is then reset to 0, and the next pass fetches a new code. A null
            // code keeps the previous one shown.
            while (true) {
                if (_requestState.value.totpTimer == 0) {
                    myAuthRepository.getTotpCode()?.let { value: String ->
                        _requestState.update { it.copy(totpCode = value) }
                    }
                }
                if (_requestState.value.totpTimer < 300) {
                    delay(100)
                    _requestState.update { it.copy(totpTimer = _requestState.value.totpTimer + 1) }
                }

                if (_requestState.value.totpTimer >= 300) {
                    _requestState.update { it.copy(totpTimer = 0) }
                }
            }

        }
    }

    fun fetchStop() {
        job?.cancel()
        job = null
    }

    /**
     * Stops the poll loop when the ViewModel is destroyed; the TOTP loop ends with viewModelScope.
     */
    override fun onCleared() {
        super.onCleared()
        fetchStop()
    }

    fun fetchRequests() {
        job?.cancel()
        job = viewModelScope.launch {
            // Only the first pass sets isReady; later passes leave it as it is.
            var firstRun = true
            while (isActive) {
                // Each pass collects the repository flow to completion before waiting, so requests
                // are five seconds apart from the end of one fetch, not at a fixed rate.
                myAuthRepository.pendingRequest().collect { result ->
                    if (result is Result.Success) {
                        // A success clears an earlier error, so its row stops hiding requests.
                        _requestState.update { it.copy(pendingRequest = result.data, error = null) }
                        if (firstRun) {
                            _requestState.update { it.copy(isReady = true) }
                        }
                    }
                    if (result is Result.Error) {
                        // Other errors are ignored, keeping the last pending request and error on
                        // screen.
                        if (result.error is DataError.Network.HttpError || result.error is DataError.Network.Unauthorize) {
                            _requestState.update { it.copy(error = result.error) }
                        }
                    }
                }
                firstRun = false
                delay(5000)
            }
        }
    }

    fun onEvent(event: RequestScreenEvent) {
        when (event) {
            is RequestScreenEvent.StartFetchRequest -> fetchRequests()
            is RequestScreenEvent.ShowBottomSheet -> TODO()
            is RequestScreenEvent.StopFetchRequest -> fetchStop()
            is RequestScreenEvent.ResolveRequest -> {
                // Without a pending request this falls back to an empty id, which is still sent to
                // the repository.
                val id = _requestState.value.pendingRequest?.id.orEmpty()
                resolveRequest(id = id, cancel = event.cancel)
            }

            is RequestScreenEvent.ResolveRequestQR -> resolveRequest(
                id = event.id,
                cancel = false,
                fromQR = true
            )
        }
    }

    sealed class ScreenEvents {
        object ShowBottomSheet : ScreenEvents()
        data class ConfirmRequest(val isSuccessful: Boolean) : ScreenEvents()
    }

}
