/*
 * A full-width clickable row used as a navigation entry. Tapping anywhere on the row calls
 * onClick. The icon and arrow are white and have no description. The smaller hint line appears
 * only when a hint is passed.
 */
package cz.dorrovel.app.ui.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.dorrovel.app.ui.theme.OpenSansFontFamily
import cz.dorrovel.app.ui.theme.RowBackground
import cz.dorrovel.app.ui.theme.TextLight

/**
 * A row that leads somewhere: icon, title with an optional hint below it, and an arrow.
 */
@Composable
fun PidNavigationRow(title: String, painter: Painter, onClick: () -> Unit, hint: String? = null) {
    // Modifier order matters here. The 1 dp top padding sits outside the background, leaving a
    // thin gap between stacked rows. clickable comes before the inner padding, so the padded area
    // responds to taps too.
    Row(
        modifier = Modifier
            .padding(top = 1.dp)
            .background(MaterialTheme.colorScheme.RowBackground)
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a null contentDescription, screen readers skip the icon and read only the texts.
        Icon(painter = painter, contentDescription = null, modifier = Modifier.size(24.dp), tint = Color.White)
        Spacer(modifier = Modifier.width(16.dp))
        // weight(1f) gives the text column all the width left after the icon, the 16 dp spacer and
        // the arrow, which pushes the arrow to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, color = Color.White, fontSize = 16.sp, fontFamily = OpenSansFontFamily)
            // A null hint adds no second Text, so the row keeps a single line of text.
            hint?.let {
                Text(text = it, color = MaterialTheme.colorScheme.TextLight, fontSize = 12.sp, fontFamily = OpenSansFontFamily)
            }
        }
        Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = Color.White)
    }
}
