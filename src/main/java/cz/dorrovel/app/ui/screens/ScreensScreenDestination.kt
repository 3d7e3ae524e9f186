package cz.dorrovel.app.ui.screens

import kotlinx.serialization.Serializable

/**
 * Serializable with no fields, so it serves as an argument-free navigation route.
 */
@Serializable
object ScreensScreenDestination
