/*
 * Shows an alert dialog over a half-transparent black layer that fills the screen, with title and
 * body text taken from the destination arguments. Both closing paths go through the nav controller
 * read from LocalNavController, so the dialog ends by leaving this destination.
 */
package cz.dorrovel.app.ui.fullScreenDialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cz.dorrovel.app.ui.LocalNavController

@Composable
fun FullScreenDialogScreen(args: FullScreenDialogScreenDestination) {
    val navigator = LocalNavController.current

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f)),
        contentAlignment = Alignment.TopStart
    ) {
        // Dismissing outside the dialog and pressing OK both pop the back stack, so either way
        // leaves the destination identically.
        AlertDialog(
            onDismissRequest = { navigator.popBackStack() },
            confirmButton = {
                TextButton(onClick = { navigator.popBackStack() }) {
                    Text("OK")
                }
            },
            title = { Text(args.dialogTitle, color = Color.Black) },
            text = { Text(args.dialogText, color = Color.Black) }
        )
    }
}
