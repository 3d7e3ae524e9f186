/*
 * Nests the navigation host inside NavigationProvider and hands both the same NavHostController
 * instance.
 */
package cz.dorrovel.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun OnCreateNavigationProvider(
    navController: NavHostController,
    mainActivityViewModel: MainViewModel,
) {
    NavigationProvider(navController = navController) {
        OnCreateNavHost(mainActivityViewModel = mainActivityViewModel, navController = navController)
    }
}
