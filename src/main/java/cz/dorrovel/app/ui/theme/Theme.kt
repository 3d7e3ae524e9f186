package cz.dorrovel.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.rememberSystemUiController

private val DarkColorScheme = darkColorScheme(
    primary = Yellow,
    secondary = BlueDark
)

private val LightColorScheme = lightColorScheme(
    primary = Yellow,
    onPrimary = Color.Black,
    primaryContainer = Yellow,
    onSurface = White,
    surface = BlueDark,
    secondary = BlueDark,
    onSecondary = White,
    tertiary = Yellow
)

/**
 * Always returns false, so PostIdTheme's darkTheme default and the ColorScheme extensions in
 * Color.kt take their light branch.
 */
@Composable
fun isJZSystemInDarkTheme(): Boolean {
    return false
}

@Composable
fun PostIdTheme(
    darkTheme: Boolean = isJZSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // The light scheme is used in both modes
    val colorScheme = when {
        darkTheme -> LightColorScheme
        else -> LightColorScheme
    }

    // Status bar & system bar color
    val systemUiController = rememberSystemUiController()
    // Runs on every recomposition. Transparent bars with light icons need dark content behind them
    // for the icons to stay visible.
    systemUiController.setSystemBarsColor(
        color = Color.Transparent,
        darkIcons = false
    )

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
