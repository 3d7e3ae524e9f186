/*
 * Turns bottom sheet states collected from a flow into calls to the two callbacks it is given.
 */
package cz.dorrovel.app.ui.request

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import kotlinx.coroutines.flow.FlowCollector

@OptIn(ExperimentalMaterial3Api::class)
internal class SheetValueCollector(
    private val onHidden: () -> Unit,
    private val onExpanded: () -> Unit,
): FlowCollector<SheetValue> {

    override suspend fun emit(value: SheetValue) {
        // Each value triggers at most one callback; PartiallyExpanded and any other state do
        // nothing.
        when (value) {
            SheetValue.Hidden -> onHidden()
            SheetValue.Expanded -> onExpanded()
            else -> {}
        }
    }
}
