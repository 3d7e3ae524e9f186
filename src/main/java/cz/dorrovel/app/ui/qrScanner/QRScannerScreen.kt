/*
 * Starts the camera scanner as soon as the screen opens and decides on the scanned text in the
 * result callback. No result goes back, an accepted code goes back with its value, and a refused
 * code keeps the screen open. The refused flag drives both the subtitle and the retry content
 * below it.
 */
package cz.dorrovel.app.ui.qrScanner

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import cz.dorrovel.app.R
import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.composables.PostIdButton
import cz.dorrovel.app.ui.composables.PostIdTopAppBar

/**
 * Scans a QR code with the camera. A code that starts with the route's uri (any code when the uri
 * is empty) hands its value back to the previous screen as "qr" and returns: the code of
 * postid://auth?code=X, the id of postid://request?id=Y. Any other code is refused.
 */
@Composable
fun QRScannerScreen(route: QRScannerScreenDestination) {
    val navController = LocalNavController.current
    var refused by remember { mutableStateOf(false) }
    val scanner = rememberLauncherForActivityResult(ScanContract()) { result ->
        val text = result.contents
        when {
            // ScanContract gives null contents when the scan is cancelled, so the screen closes
            // without handing back a value.
            text == null -> navController.popBackStack()
            text.startsWith(route.uri) -> {
                navController.previousBackStackEntry?.savedStateHandle?.set("qr", text.substringAfter('=', text))
                navController.popBackStack()
            }
            else -> refused = true
        }
    }
    // Clears refused before launching, so a new attempt shows the instructions subtitle instead of
    // the refusal.
    val scan = {
        refused = false
        scanner.launch(ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE).setBeepEnabled(false))
    }
    // LaunchedEffect(Unit) runs when the screen enters composition, not on recomposition, so the
    // scanner opens once per visit.
    LaunchedEffect(Unit) { scan() }

    PostIdTopAppBar(
        showBack = true,
        icon = ImageVector.vectorResource(R.drawable.qrcode),
        title = "QR kód",
        subtitle = if (refused) "Tento QR kód nelze použít." else "Namiřte fotoaparát na QR kód.",
    ) {
        Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            if (refused) {
                Text(text = "Naskenujte QR kód z aplikace nebo z webu.", color = Color.White)
                PostIdButton(text = "Skenovat znovu", onClick = scan)
            }
        }
    }
}
