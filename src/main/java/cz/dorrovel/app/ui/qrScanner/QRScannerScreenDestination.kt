/*
 * Serializable value holding one uri string, so kotlinx.serialization can encode it.
 */
package cz.dorrovel.app.ui.qrScanner

import kotlinx.serialization.Serializable

@Serializable
data class QRScannerScreenDestination(val uri: String)
