/*
 * The only event is Authorize, which carries the new authorization state.
 */
package cz.dorrovel.app

sealed class SecurityEvent {
    data class Authorize(val isAuthorized: Boolean): SecurityEvent()
}
