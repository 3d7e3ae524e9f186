package cz.dorrovel.app.ui.composables

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.androidx.compose.koinViewModel

/**
 * A UI composable that displays a connectivity status banner.
 *
 * It observes the user's internet connection state and, if not connected,
 * displays a red banner indicating the lack of a connection.
 * The component is only visible when there is no internet access.
 *
 * @param modifier Modifier to be applied to the root component to allow for
 *                 positioning and styling from the parent.
 * @param model An instance of [ConnectivityViewModel] to observe the network state,
 *              scoped to the hosting activity by default.
 */
@Composable
fun ConnectivityStatusIndicator(
    modifier: Modifier = Modifier,
    model: ConnectivityViewModel = koinViewModel(
        viewModelStoreOwner = LocalContext.current as ComponentActivity
    )
) {
    val context = LocalContext.current
    // Collection pauses while the host lifecycle is below STARTED. The value starts as false until
    // the observer first emits, so the banner can show briefly on first composition.
    val isConnected by model.isConnected.collectAsStateWithLifecycle()

    // When connected, nothing is emitted, so the indicator takes no layout space.
    if (!isConnected) {
        // The caller's modifier goes on the outer Box, so parent positioning does not affect the
        // banner's own styling.
        Box(
            modifier = modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Background is applied before padding, so the red fills the padded area too.
            Text(
                text = "Nejste připojeni k internetu. Zkontrolujte své připojení",
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.Red)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                color = Color.White,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}
