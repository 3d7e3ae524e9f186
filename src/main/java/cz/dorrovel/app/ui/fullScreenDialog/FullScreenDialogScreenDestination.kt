/*
 * Title and body text handed to the dialog screen, serializable for encoding.
 */
package cz.dorrovel.app.ui.fullScreenDialog

import kotlinx.serialization.Serializable

@Serializable
data class FullScreenDialogScreenDestination(
    val dialogTitle: String,
    val dialogText: String
)
