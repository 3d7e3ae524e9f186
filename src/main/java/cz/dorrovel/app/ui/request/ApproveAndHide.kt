package cz.dorrovel.app.ui.request

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

/** Calls onApprove, closes the bottom sheet, then calls onDismiss. */
@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun approveAndHide(onApprove: () -> Unit, sheetState: SheetState, onDismiss: () -> Unit) {
    // Runs before hide(), so approval happens even if the hide is cancelled.
    onApprove()
    sheetState.hide()
    onDismiss()
}
