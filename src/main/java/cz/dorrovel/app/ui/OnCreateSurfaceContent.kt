/*
 * Runs NotificationPermissionLaunchApp, then fills the screen with a BlueDark-to-BlueGradientEnd
 * gradient and draws the navigation content on it.
 */
package cz.dorrovel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import cz.dorrovel.app.ui.theme.BlueDark
import cz.dorrovel.app.ui.theme.BlueGradientEnd

@Composable
internal fun OnCreateSurfaceContent(
    navController: NavHostController,
    mainActivityViewModel: MainViewModel,
) {
    NotificationPermissionLaunchApp()

    val gradientColors = listOf(BlueDark, BlueGradientEnd)
    // An end of Offset.Infinite resolves to the drawn area's size, so the gradient runs from the
    // top-left corner to the bottom-right corner.
    val brush = Brush.linearGradient(colors = gradientColors, start = Offset(x = 0f, y = 0f), end = Offset.Infinite)

    // The transparent colour stops Surface from painting over the gradient background.
    Surface(modifier = Modifier.fillMaxSize().background(brush = brush), color = Color.Transparent) {
        OnCreateNavigationProvider(navController = navController, mainActivityViewModel = mainActivityViewModel)
    }
}
