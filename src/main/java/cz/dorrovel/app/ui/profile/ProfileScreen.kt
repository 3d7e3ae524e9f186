/*
 * The profile screen, wrapped in SecureContent. It reads ProfileScreenViewModel's state for the
 * user name, the biometrics switch and the loading flag. The switch and the delete action go to
 * the view model as events, while PIN change, new device and about are reached by navigating
 * directly. One-off outcomes, logout and dialogs, arrive on the view model's shared flow, which is
 * collected once while the screen stays composed.
 */
package cz.dorrovel.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cz.dorrovel.app.R
import cz.dorrovel.app.ui.About.AboutScreenDestination
import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.LoginGraphDestination
import cz.dorrovel.app.ui.composables.CheckboxProfileRow
import cz.dorrovel.app.ui.composables.ClickableProfileRow
import cz.dorrovel.app.ui.composables.InfoProfileRow
import cz.dorrovel.app.ui.composables.LoadingBar
import cz.dorrovel.app.ui.composables.PostIdTopAppBar
import cz.dorrovel.app.ui.composables.SecureContent
import cz.dorrovel.app.ui.fullScreenDialog.FullScreenDialogScreenDestination
import cz.dorrovel.app.ui.newDevice.NewDeviceScreenDestination
import cz.dorrovel.app.ui.pin.PinScreenDestination
import org.koin.compose.viewmodel.koinViewModel

/**
 * The user's name, the biometrics switch, and the ways to change the PIN, activate another device,
 * read about the app and delete all data (which returns the app to the login).
 */
@Composable
fun ProfileScreen(model: ProfileScreenViewModel = koinViewModel()) {
    SecureContent {
        // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. State
        // changes made in the meantime show when the screen becomes visible again.
        val state by model.profileScreenState.collectAsStateWithLifecycle()
        val navController = LocalNavController.current

        LaunchedEffect(true) {
            model.sharedFlow.collect {
                when (it) {
                    is ProfileScreenViewModel.ScreenEvents.LogoutSuccess ->
                        navController.navigate(LoginGraphDestination) {
                            // Popping up to the graph's own id, inclusive, empties the whole back
                            // stack, so Back on the login cannot reach any earlier screen.
                            popUpTo(navController.graph.id) { inclusive = true }
                        }

                    is ProfileScreenViewModel.ScreenEvents.ShowDialogEvent ->
                        navController.navigate(FullScreenDialogScreenDestination(it.title, it.message))
                }
            }
        }

        PostIdTopAppBar(
            icon = ImageVector.vectorResource(R.drawable.profile),
            title = "Profil",
            showBottomNavigation = true,
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                InfoProfileRow(icon = ImageVector.vectorResource(R.drawable.profile), text = state.userName)
                // The switch reflects state.biometricEnabled, so a toggle shows only after the
                // view model publishes the new state.
                CheckboxProfileRow(
                    icon = ImageVector.vectorResource(R.drawable.keaboard_face_id),
                    text = "Biometrické ověření",
                    onCheckedChange = { model.onEvent(ProfileScreenEvent.EnableBiometric(it)) },
                    switchChecked = state.biometricEnabled
                )
                ClickableProfileRow(icon = ImageVector.vectorResource(R.drawable.hashtag), text = "Změnit PIN") {
                    navController.navigate(PinScreenDestination(changePin = true))
                }
                ClickableProfileRow(icon = ImageVector.vectorResource(R.drawable.heartbeat), text = "Aktivovat nové zařízení") {
                    navController.navigate(NewDeviceScreenDestination)
                }
                ClickableProfileRow(icon = ImageVector.vectorResource(R.drawable.cp_logo), text = "O aplikaci") {
                    navController.navigate(AboutScreenDestination)
                }
                ClickableProfileRow(icon = Icons.Filled.Delete, text = "Smazat všechna data") {
                    // The screen asks nothing before sending this event. Any confirmation and the
                    // outcome come back from the view model as a dialog event or LogoutSuccess,
                    // with isLoading shown meanwhile.
                    model.onEvent(ProfileScreenEvent.DeleteAllData())
                }
            }
        }

        // Emitted after the top bar, so wherever the two overlap the overlay is drawn on top.
        if (state.isLoading) {
            LoadingBar()
        }
    }
}
