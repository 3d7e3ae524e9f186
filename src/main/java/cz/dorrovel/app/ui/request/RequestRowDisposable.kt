/*
 * A Compose dispose result that calls onFetchResume when its effect is disposed.
 */
package cz.dorrovel.app.ui.request

import androidx.compose.runtime.DisposableEffectResult

class RequestRowDisposable(
    private val onFetchResume: () -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        onFetchResume()
    }
}
