/*
 * Chooses the app's starting screen and holds UI state. On creation it starts collecting the
 * messaging token and reads the registration and tutorial state once. From these it picks the
 * login, tutorial or request destination, then clears the loading flag. fetchRequest must be
 * called separately with a SecurityViewModel; each authorized emission then loads the pending
 * request into pendingRequest.
 */
package cz.dorrovel.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.dorrovel.app.SecurityViewModel
import cz.dorrovel.app.data.repository.DataStoreRepository
import cz.dorrovel.app.data.repository.FirebaseRepository
import cz.dorrovel.app.data.repository.MyAuthRepository
import cz.dorrovel.app.ui.request.RequestScreenDestination
import cz.dorrovel.authlib.PendingRequestDTO
import cz.dorrovel.authlib.Result
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class MainViewModel(
    private val firebaseRepository: FirebaseRepository,
    private val dataStoreRepository: DataStoreRepository,
    private val myAuthRepository: MyAuthRepository,
) : ViewModel() {

    /**
     * Holds a destination object, or null until the startup check finishes.
     */
    private val _showScreen = MutableStateFlow<Any?>(null)
    val showScreen = _showScreen.asStateFlow()

    val _isLoading = MutableStateFlow(true)
    val isLoading = _isLoading.asStateFlow()

    val _firebaseToken = MutableStateFlow<String?>(null)
    val firebaseToken = _firebaseToken

    init {
        fetchFirebaseToken()

        viewModelScope.launch {
            // first() waits until all three flows have emitted once and takes only that
            // combination; the current PIN is read but ignored.
            val (isRegistered, _, isTutorialCompleted) = combine(
                myAuthRepository.isDeviceRegistered(),
                dataStoreRepository.currentPin,
                dataStoreRepository.isTutorialCompleted,
                ::Triple
            ).first()

            // Registration is checked before the tutorial flag, so an unregistered device goes to
            // login even if its tutorial was completed.
            if (!isRegistered) {
                _showScreen.value = LoginGraphDestination
            } else if (!isTutorialCompleted) {
                _showScreen.value = TutorialGraphDestination
            } else {
                _showScreen.value = RequestScreenDestination
            }

            _isLoading.value = false
        }
    }

    private val _pendingRequest = MutableStateFlow<PendingRequestDTO?>(null)
    val pendingRequest = _pendingRequest.asStateFlow()

    /**
     * Each time the user is let in, asks the server once for the pending request.
     */
    fun fetchRequest(securityViewModel: SecurityViewModel) {
        securityViewModel.isAuthorized
            .filter { it }
            .onEach {
                // The flow gives one result; it is read whole, as its error handling needs.
                myAuthRepository.pendingRequest().collect { result ->
                    if (result is Result.Success) _pendingRequest.value = result.data
                }
            }
            .launchIn(viewModelScope)
    }

    private fun fetchFirebaseToken() {
        // The first value is null, then the token once it is available; collection ends with the
        // view model's scope.
        firebaseRepository.getFirebaseToken()
            .onEach { firebaseToken.value = it }
            .launchIn(viewModelScope)
    }
}
