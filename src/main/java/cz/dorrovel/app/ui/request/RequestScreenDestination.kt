/*
 * Serializable singleton with no fields, so it encodes without carrying data.
 */
package cz.dorrovel.app.ui.request

import kotlinx.serialization.Serializable

@Serializable
object RequestScreenDestination
