/*
 * Renders the request screen by choosing among an error row, the pending request with its actions,
 * or an empty-state row, and then shows the TOTP code and a QR-scan entry. Each user action is
 * sent to the view model as a RequestScreenEvent, so the body keeps no state of its own and only
 * reflects the given RequestState.
 */
package cz.dorrovel.app.ui.request

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import cz.dorrovel.app.ui.qrScanner.QRScannerScreenDestination

@Composable
fun RequestScreenBody(
    state: RequestState,
    viewModel: RequestViewModel,
    navigator: NavController,
) {
    // An error takes precedence over a pending request, so a pendingRequest is hidden while error
    // is set, and null display fields are shown as empty strings.
    if (state.error != null) {
        NoRequestRow(
            label = state.error.displayTitle ?: "",
            text = state.error.displayMessage ?: "",
        )
    } else if (state.pendingRequest != null) {
        // ResolveRequest takes cancel: true rejects the request, false approves it.
        RequestRow(
            pendingRequest = state.pendingRequest,
            cancel = { viewModel.onEvent(RequestScreenEvent.ResolveRequest(true)) },
            confirm = { viewModel.onEvent(RequestScreenEvent.ResolveRequest(false)) },
            onFetchPause = { viewModel.onEvent(RequestScreenEvent.StopFetchRequest) },
            onFetchResume = { viewModel.onEvent(RequestScreenEvent.StartFetchRequest) },
        )
    } else {
        NoRequestRow(
            label = null,
            text = "Nemáte žádné požadavky",
        )
    }
    Spacer(modifier = Modifier.height(1.dp))
    // Remaining TOTP time as a fraction of the 300-unit period
    CodeRow(
        code = state.totpCode,
        progress = state.totpTimer.toFloat() / 300,
    )
    Spacer(modifier = Modifier.height(1.dp))
    QRCodeRow(
        onClick = {
            navigator.navigate(QRScannerScreenDestination("postid://request"))
        },
    )
}
