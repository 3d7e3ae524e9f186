/*
 * With the defaults (not loading, null code), the screen shows the retry button.
 */
package cz.dorrovel.app.ui.newDevice

data class NewDeviceState(
    val isLoading: Boolean = false,
    val code: String? = null
)
