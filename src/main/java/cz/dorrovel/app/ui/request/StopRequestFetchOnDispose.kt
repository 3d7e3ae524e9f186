/*
 * DisposableEffect cleanup that stops request fetching and unregisters the lifecycle observer when
 * the effect leaves composition.
 */
package cz.dorrovel.app.ui.request

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class StopRequestFetchOnDispose(
    private val viewModel: RequestViewModel,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.onEvent(RequestScreenEvent.StopFetchRequest)
        // Without this, the observer stays registered and keeps receiving lifecycle events.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
