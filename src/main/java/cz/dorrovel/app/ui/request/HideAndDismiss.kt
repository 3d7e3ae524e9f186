package cz.dorrovel.app.ui.request

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

/** Closes the bottom sheet before notifying the parent. */
@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideAndDismiss(sheetState: SheetState, onDismiss: () -> Unit) {
    sheetState.hide()
    // Reached only after hide() completes; cancelling during the animation skips onDismiss.
    onDismiss()
}
