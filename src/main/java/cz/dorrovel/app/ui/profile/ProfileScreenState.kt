/*
 * Immutable profile UI state, where userName shows a dash until a name is known.
 */
package cz.dorrovel.app.ui.profile

data class ProfileScreenState(
    val isLoading: Boolean = false,
    val userName: String = "-",
    val biometricEnabled: Boolean = false
)
