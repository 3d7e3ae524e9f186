/*
 * Serializable navigation route used when the device is not registered.
 */
package cz.dorrovel.app.ui

import kotlinx.serialization.Serializable

@Serializable
object LoginGraphDestination
