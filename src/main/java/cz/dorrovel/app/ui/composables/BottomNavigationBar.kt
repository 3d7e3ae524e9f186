/*
 * Draws the bottom bar with a requests item and a profile item. It highlights the item whose route
 * matches the current back-stack entry and navigates when an item is tapped. AppIcons holds one
 * shared Material icon.
 */
package cz.dorrovel.app.ui.composables

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.currentBackStackEntryAsState
import cz.dorrovel.app.R
import cz.dorrovel.app.ui.profile.ProfileScreenDestination
import cz.dorrovel.app.ui.request.RequestScreenDestination
import cz.dorrovel.app.ui.theme.BlueDark

object AppIcons {
    val IdCardLogo: ImageVector = Icons.Filled.AccountBox
}

/**
 * The bar between the requests screen and the profile. Both keep the requests screen at the
 * bottom of the back stack, so each shows only once.
 */
@Composable
fun BottomNavigationBar(navController: NavController) {
    // Observed as state, so the highlight recomposes after every navigation, Back included.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val destination = backStackEntry?.destination
    val colors = NavigationBarItemDefaults.colors(
        selectedIconColor = BlueDark,
        selectedTextColor = Color.White,
        unselectedIconColor = Color.White,
        unselectedTextColor = Color.White,
    )
    NavigationBar(containerColor = BlueDark) {
        NavigationBarItem(
            selected = destination?.hasRoute<RequestScreenDestination>() == true,
            onClick = {
                navController.navigate(RequestScreenDestination) {
                    // Pops the requests entry, and anything above it such as the profile, before
                    // pushing a new requests entry. Tapping Požadavky from the profile therefore
                    // leaves a single requests entry and no profile.
                    popUpTo(RequestScreenDestination) { inclusive = true }
                }
            },
            icon = { Icon(ImageVector.vectorResource(R.drawable.requests), contentDescription = null) },
            label = { Text("Požadavky") },
            colors = colors
        )
        NavigationBarItem(
            selected = destination?.hasRoute<ProfileScreenDestination>() == true,
            onClick = {
                navController.navigate(ProfileScreenDestination) {
                    // Not inclusive, so the requests entry stays under the profile and Back from
                    // the profile returns to it.
                    popUpTo(RequestScreenDestination)
                    // Tapping Profil while the profile is on top does not push a second copy.
                    launchSingleTop = true
                }
            },
            icon = { Icon(ImageVector.vectorResource(R.drawable.profile), contentDescription = null) },
            label = { Text("Profil") },
            colors = colors
        )
    }
}
