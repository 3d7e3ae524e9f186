/*
 * Serializable object with no arguments that identifies the about screen as a destination.
 */
package cz.dorrovel.app.ui.About

import kotlinx.serialization.Serializable

@Serializable
object AboutScreenDestination
