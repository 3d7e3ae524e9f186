/*
 * Sealed set of request screen events, so an exhaustive when needs no else branch.
 */
package cz.dorrovel.app.ui.request

sealed class RequestScreenEvent {
    data class ShowBottomSheet(val show: Boolean) : RequestScreenEvent()
    object StartFetchRequest : RequestScreenEvent()
    object StopFetchRequest : RequestScreenEvent()
    /**
     * Plain class, so two instances compare by identity, not by cancel.
     */
    class ResolveRequest(val cancel: Boolean) : RequestScreenEvent()
    class ResolveRequestQR(val id: String) : RequestScreenEvent()

}
