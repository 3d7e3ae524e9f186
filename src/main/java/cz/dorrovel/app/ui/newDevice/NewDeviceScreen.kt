/*
 * Shows the device-activation screen by collecting the view model's state and rendering it inside
 * the shared top app bar. Once loading has finished, a non-null code is shown as a QR code. A null
 * code instead shows a retry button that sends a Refresh event back to the view model. While
 * loading, the column stays empty and a loading bar is emitted after the app bar.
 */
package cz.dorrovel.app.ui.newDevice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import cz.dorrovel.app.R
import cz.dorrovel.app.ui.PostIdThemePreview
import cz.dorrovel.app.ui.composables.ErrorRetryButton
import cz.dorrovel.app.ui.composables.LoadingBar
import cz.dorrovel.app.ui.composables.PostIdTopAppBar
import cz.dorrovel.app.ui.composables.QRCodeItem

@Composable
fun NewDeviceScreen(
    model: NewDeviceViewModel = koinViewModel()
) {
    // Collection runs only while the lifecycle is at least STARTED, and each new state value
    // recomposes this screen.
    val state by model.newDeviceState.collectAsStateWithLifecycle()
    PostIdTopAppBar(
        showBack = true,
        icon = ImageVector.vectorResource(id = R.drawable.heartbeat),
        "Aktivace zařízení",
        "Aktivace zařízení",
        "Pro přihlášení na novém zařízení naskenujte tento QR kód ve své aplikaci nebo zadejte uvedený číselný kód."
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // After loading, a null code means an Error result cleared it, or no result has
            // arrived yet, so the user is offered a retry.
            if (!state.isLoading) {
                state.code?.let {
                    QRCodeItem(code = it)
                } ?: run {
                    // Keying remember on the model keeps the same lambda across recompositions, so
                    // the retry button is not handed a new callback each time.
                    val onRetry = remember(model) { { model.onEvent(NewDeviceViewModel.ScreenEvents.Refresh) } }
                    ErrorRetryButton(
                        onRetry = onRetry
                    )
                }
            }
        }
    }

    // The bar is emitted outside the app bar's content, as a sibling of the whole bar in the
    // caller's layout.
    if(state.isLoading){
        println("XXX loading")
        LoadingBar()
    }
}


@Composable
@Preview
fun NewDeviceScreenPreview() {
    PostIdThemePreview {
        NewDeviceScreen()
    }
}
