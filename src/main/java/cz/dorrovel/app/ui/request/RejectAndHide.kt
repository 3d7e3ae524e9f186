package cz.dorrovel.app.ui.request

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

/** Calls onReject, closes the bottom sheet, then calls onDismiss. */
@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun rejectAndHide(onReject: () -> Unit, sheetState: SheetState, onDismiss: () -> Unit) {
    // Runs before hide(), so rejection happens even if the hide is cancelled.
    onReject()
    sheetState.hide()
    onDismiss()
}
