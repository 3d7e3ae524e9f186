/*
 * Fieldless serializable singleton, so its serialized form carries no data.
 */
package cz.dorrovel.app.ui.profile

import kotlinx.serialization.Serializable

@Serializable
object ProfileScreenDestination
