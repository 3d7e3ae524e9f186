/*
 * Holds the app's fixed brand colors and four ColorScheme extension properties for composables.
 * Each extension calls isJZSystemInDarkTheme and returns its own light color, or the one shared
 * inverseColor when dark, so all four give the same color in dark mode.
 */
package cz.dorrovel.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val BlueGradientEnd = Color(0xFF19408C)
val BlueDark = Color(0xFF002776)
val Yellow = Color(0xFFFECE22)
val White = Color(color = 0xFFFFFFFF)

val ColorScheme.RowBackground
    @Composable
    get() = if (!isJZSystemInDarkTheme()) BlueLight else inverseColor

val ColorScheme.TextLight
    @Composable
    get() = if (!isJZSystemInDarkTheme()) BlueLightForText else inverseColor

val ColorScheme.DisableColor
    @Composable
    get() = if (!isJZSystemInDarkTheme()) Gray else inverseColor

val ColorScheme.ColorPrimary
    @Composable
    get() = if (!isJZSystemInDarkTheme()) Yellow else inverseColor

@Deprecated("Je potreba doplnit barvy pro darkmode")
val inverseColor = Color(0xFFF4F4F4)

val Gray = Color(0xFFE7EDF5)

val BlueLightForText = Color(0xFFE7EDF5)

val BlueLight = Color(0xFF1D4AA6)
