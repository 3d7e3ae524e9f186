/*
 * Stateless serializable singleton, so every reference to it is the same instance.
 */
package cz.dorrovel.app.ui.login

import kotlinx.serialization.Serializable

@Serializable
public object LoginScreenDestination
