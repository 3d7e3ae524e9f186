/*
 * Builds the about screen as a top app bar that wraps three navigation rows (tutorial, personal
 * data processing, about), with spacers above and below. AboutScreen gives the bar a logo vector
 * and two title strings. AboutScreenPreview draws the same rows with hint text under the bar's
 * default arguments.
 */
package cz.dorrovel.app.ui.About

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import cz.dorrovel.app.R
import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.composables.PidNavigationRow
import cz.dorrovel.app.ui.composables.PostIdTopAppBar

@Preview
@Composable
fun AboutScreen() {
    val navController = LocalNavController.current
    PostIdTopAppBar(
        true,
        ImageVector.vectorResource(R.drawable.cp_logo),
        "O aplikaci",
        "O aplikaci"
    ) {
        // The spacers add 8dp above the rows and 16dp below them, inside the bar's content slot.
        Spacer(modifier = Modifier.height(8.dp))
        PidNavigationRow(title = "Tutoriál", painter = painterResource(R.drawable.ic_tutorial), onClick = {

        })
        PidNavigationRow(title = "Zpracování osobních údajů", painter = painterResource(R.drawable.ic_gdpr), onClick = {

        })
        PidNavigationRow(title = "O aplikaci", painter = painterResource(R.drawable.ic_about), onClick = {

        })
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * PreviewLightDark renders this preview in both the light and the dark theme.
 */
@PreviewLightDark
@Composable
fun AboutScreenPreview() {
    PostIdTopAppBar {
        Spacer(modifier = Modifier.height(8.dp))
        PidNavigationRow(title = "Tutoriál", painter = painterResource(R.drawable.ic_tutorial), onClick = { }, hint = "Manuál k aplikaci")
        PidNavigationRow(title = "Zpracování osobních údajů", painter = painterResource(R.drawable.ic_gdpr), hint = "Na co se o Vás ukládá", onClick = { })
        PidNavigationRow(title = "O aplikaci", painter = painterResource(R.drawable.ic_about), hint = "Verze aplikace", onClick = { })
        Spacer(Modifier.height(16.dp))
    }
}
