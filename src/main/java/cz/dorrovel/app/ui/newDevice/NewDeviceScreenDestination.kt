/*
 * A field-less serializable singleton; it carries no arguments, only its type.
 */
package cz.dorrovel.app.ui.newDevice

import kotlinx.serialization.Serializable

@Serializable
object NewDeviceScreenDestination
