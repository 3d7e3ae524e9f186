/*
 * Sealed set of user actions that the profile view model handles in onEvent.
 */
package cz.dorrovel.app.ui.profile

sealed class ProfileScreenEvent {

    class DeleteAllData: ProfileScreenEvent()
    class EnableBiometric(val enable: Boolean): ProfileScreenEvent()

}
