/*
 * Builds the Material 3 Typography that PostIdTheme passes to MaterialTheme, with each overridden
 * style drawn in one Open Sans family bundled as font resources.
 */
package cz.dorrovel.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import cz.dorrovel.app.R

/**
 * The five weights share one family, so a style chooses among these files by its fontWeight.
 */
val OpenSansFontFamily = FontFamily(
    Font(R.font.opensans_regular, FontWeight.Normal),
    Font(R.font.opensans_bold, FontWeight.Bold),
    Font(R.font.opensans_light, FontWeight.Light),
    Font(R.font.opensans_semibold, FontWeight.SemiBold),
    Font(R.font.opensans_medium, FontWeight.Medium)
)

/**
 * Only bodyLarge, titleLarge and labelSmall are overridden, and only in size and family; every
 * other Material style keeps its default.
 */
val Typography = Typography(
    bodyLarge = TextStyle(
        fontSize = 16.sp,
        fontFamily = OpenSansFontFamily
    ),
    titleLarge = TextStyle(
        fontSize = 22.sp,
        fontFamily = OpenSansFontFamily
    ),
    labelSmall = TextStyle(
        fontSize = 11.sp,
        fontFamily = OpenSansFontFamily
    )
)
