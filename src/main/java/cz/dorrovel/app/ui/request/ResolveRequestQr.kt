/*
 * Forwards a non-null QR string to the view model as a ResolveRequestQR event; null does nothing.
 */
package cz.dorrovel.app.ui.request

fun resolveRequestQr(qrCode: String?, viewModel: RequestViewModel) {
    qrCode?.let {
        viewModel.onEvent(RequestScreenEvent.ResolveRequestQR(it))
    }
}
