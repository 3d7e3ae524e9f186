/*
 * Builds a full-screen Scaffold with a header at the top and the caller's content below it. The
 * header has either a back button or an equal-height spacer, then a centered row with an optional
 * icon and title, then an optional subtitle. The four wrapper functions above it each provide a
 * fresh nav controller through LocalNavController, because PostIdTopAppBar reads that local and
 * passes it both to the back button and to the optional BottomNavigationBar. Fixed spacers keep
 * the header's layout predictable whichever optional parts are shown.
 */
package cz.dorrovel.app.ui.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.theme.OpenSansFontFamily

@Composable
fun PostIdTopAppBarPreview() {
    // The controller is created here and provided below because PostIdTopAppBar reads
    // LocalNavController.current, so it needs a controller in scope to navigate.
    val navController = rememberNavController()
    CompositionLocalProvider(LocalNavController provides navController) {
        // Preview showing the toolbar without title
        Box(modifier = Modifier.padding(1.dp)) {
            PostIdTopAppBar(
                showBack = true,
                showBottomNavigation = true
            ) {
                // Empty content for preview of toolbar-only version
            }
        }
    }
}

@Composable
fun PostIdTopAppBar2Preview() {
    val navController = rememberNavController()
    CompositionLocalProvider(LocalNavController provides navController) {
        // Preview showing the toolbar with logo and title
        Box(modifier = Modifier.padding(1.dp)) {
            PostIdTopAppBar(
                showBack = true,
                icon = AppIcons.IdCardLogo,
                contentDescription = "ID Card Logo",
                title = "MyApp",
                showBottomNavigation = true
            ) {
                // Empty content for preview of toolbar-only version
            }
        }
    }
}

@Composable
fun PostIdTopAppBar3Preview() {
    val navController = rememberNavController()
    CompositionLocalProvider(LocalNavController provides navController) {
        // Preview showing the toolbar without back button
        Box(modifier = Modifier.padding(1.dp)) {
            // This call leaves showBottomNavigation at its default of false, so it is the only one
            // of the four wrappers that renders without a bottom bar.
            PostIdTopAppBar(
                showBack = false,
                icon = AppIcons.IdCardLogo,
                contentDescription = "ID Card Logo",
                title = "MyApp"
            ) {
                // Empty content for preview of toolbar-only version
            }
        }
    }
}

@Composable
fun PostIdTopAppBar4Preview() {
    val navController = rememberNavController()
    CompositionLocalProvider(LocalNavController provides navController) {
        // Preview showing the toolbar with logo and title
        Box(modifier = Modifier.padding(1.dp)) {
            PostIdTopAppBar(
                showBack = false,
                icon = AppIcons.IdCardLogo,
                contentDescription = "ID Card Logo",
                title = "MyApp",
                showBottomNavigation = true
            ) {
                // Empty content for preview of toolbar-only version
            }
        }
    }
}

/**
 * Every parameter except content is optional. A null icon, title or subtitle simply drops that
 * element, and onBackClick only adds work before the default up-navigation.
 */
@Composable
fun PostIdTopAppBar(
    showBack: Boolean = false,
    icon: ImageVector? = null,
    contentDescription: String? = null,
    title: String? = null,
    subtitle: String? = null,
    onBackClick: (() -> Unit)? = null,
    showBottomNavigation: Boolean = false,
    content: @Composable () -> Unit
) {
    // Read once and shared by the back button and the bottom bar, so both act on the same
    // navigation stack.
    val navController = LocalNavController.current
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            if (showBottomNavigation) {
                // When showBottomNavigation is false, the slot composes nothing, and the Column's
                // innerPadding then comes only from the Scaffold itself.
                BottomNavigationBar(navController)
            }
        },
        containerColor = Color.Transparent
    ) { innerPadding ->
        Column(
            modifier = Modifier.padding(innerPadding).fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Fixed top gap before the back-button row, present in every combination of
            // parameters.
            Spacer(modifier = Modifier.height(16.dp))

            if (showBack) {
                // The button takes its full 48dp, the same height as the spacer in the else
                // branch, so the header stays the same height with or without the back button.
                IconButton(
                    onClick = remember(onBackClick, navController) {
                        {
                            // The caller's callback runs first and cannot stop what follows. It
                            // does not replace the up-navigation, it only precedes it.
                            onBackClick?.invoke()
                            // Runs on every click regardless of onBackClick. The remember keys
                            // rebuild this lambda when either the callback or the controller
                            // changes, so a stale callback is never invoked.
                            navController.navigateUp()
                        }
                    },
                    modifier = Modifier.size(48.dp)
                ) {
                    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zpět", tint = Color.White)
                }
            } else {
                Spacer(modifier = Modifier.height(48.dp))
            }

            // Center logo and title row
            Row(
                modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // Without an icon, the row holds at most the spacer and the title. A null
                // contentDescription falls back to an empty string rather than being passed as
                // null.
                if (icon != null) {
                    Icon(
                        imageVector = icon,
                        contentDescription = contentDescription ?: "",
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.height(32.dp)
                    )
                }
                if (title != null) {
                    // The gap is added only together with the title. So an icon alone gets no
                    // trailing space, while a title alone sits 16dp right of true center because
                    // the spacer still precedes it.
                    Spacer(modifier = Modifier.width(16.dp))
                    Text(
                        text = title,
                        color = MaterialTheme.colorScheme.primary,
                        fontFamily = OpenSansFontFamily,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            Spacer(
                modifier = Modifier.height(16.dp).fillMaxWidth()
            )

            // isNullOrEmpty treats "" the same as null. By contrast, the title check above only
            // tests for null, so an empty title still adds its spacer and an empty Text.
            if (!subtitle.isNullOrEmpty()) {
                Text(
                    text = subtitle,
                    color = Color.White,
                    fontFamily = OpenSansFontFamily,
                    fontSize = 16.sp,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                    textAlign = TextAlign.Center
                )
                Spacer(
                    modifier = Modifier.height(16.dp).fillMaxWidth()
                )
            } else {
                // Without a subtitle, the content starts 48dp below the title row's trailing
                // spacer. With one, the gap is the subtitle's rendered height plus 16dp, so the
                // content's start position depends on how the subtitle wraps.
                Spacer(modifier = Modifier.height(48.dp).fillMaxWidth())
            }

            // Main content below the header
            content()
        }
    }
}
