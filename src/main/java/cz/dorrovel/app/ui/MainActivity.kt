package cz.dorrovel.app.ui

import android.Manifest
import android.os.Build

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState

import cz.dorrovel.app.ui.theme.PostIdTheme

/**
 * Provides the current NavController to nested composables.
 */
val LocalNavController = staticCompositionLocalOf<NavController> { error("CompositionLocal LocalNavController not present") }

@Composable
fun NavigationProvider(
    navController: NavController,
    content: @Composable () -> Unit,
) {
    // The local is static, so providing a different controller recomposes the whole content rather
    // than only its readers.
    CompositionLocalProvider(LocalNavController provides navController, content)
}


@Composable
fun PostIdThemePreview(content: @Composable () -> Unit) {
    // Previews supply a fresh controller so composables reading LocalNavController do not throw
    // the missing-provider error.
    CompositionLocalProvider(LocalNavController provides rememberNavController()) {
        PostIdTheme {
            content()
        }
    }
}


/**
 * Requests the notification permission once on launch (Android 13 and newer only).
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun NotificationPermissionLaunchApp() {
    val notificationPermissionState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        rememberPermissionState(
            Manifest.permission.POST_NOTIFICATIONS
        )
    } else {
        null
    }
    // A constant key launches the request once when this enters composition, not on every
    // recomposition.
    LaunchedEffect(key1 = true) {
        notificationPermissionState?.launchPermissionRequest()
    }
    val foo = notificationPermissionState?.status
}
