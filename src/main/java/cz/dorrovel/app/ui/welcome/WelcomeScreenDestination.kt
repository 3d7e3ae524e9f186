/*
 * Serializable object used as the welcome screen's type-safe navigation route and popUpTo target.
 */
package cz.dorrovel.app.ui.welcome

import kotlinx.serialization.Serializable

@Serializable object WelcomeScreenDestination
