/*
 * Immutable UI state for the request screen, where the defaults show the no-requests row, a null
 * TOTP code and zero progress.
 */
package cz.dorrovel.app.ui.request

import cz.dorrovel.authlib.DataError
import cz.dorrovel.authlib.PendingRequestDTO

data class RequestState(
    val isLoading: Boolean = false,
    val isReady: Boolean = false,
    val totpTimer: Int = 0,
    val showAuthorizationRequest: Boolean = false,
    val totpCode: String? = null,
    val pendingRequest: PendingRequestDTO? = null,
    val error: DataError.Network? = null,
)
