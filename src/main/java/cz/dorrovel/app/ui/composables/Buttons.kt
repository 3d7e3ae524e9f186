/*
 * Two composable buttons share 4 dp rounded corners, a full-width default modifier and a 16 dp
 * padded 20 sp label. The filled one sets its font family explicitly, while the outlined one draws
 * a 2 dp border in the theme's primary color.
 */
package cz.dorrovel.app.ui.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.dorrovel.app.ui.theme.PostIdTheme
import cz.dorrovel.app.ui.theme.OpenSansFontFamily

/**
 * Supplying any modifier replaces the default fillMaxWidth, so callers who pass their own must add
 * width themselves.
 */
@Composable
fun PostIdButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth()
) {
    val shape = RoundedCornerShape(4.dp)
    Button (onClick = onClick, modifier = modifier, shape = shape) {
        // This padding sits inside the button's own content padding, so the two add up.
        Text(text = text, modifier = Modifier.padding(16.dp), fontSize = 20.sp, fontFamily = OpenSansFontFamily)
    }
}

@Composable
fun PostIdButtonOutline(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth()
) {
    val shape = RoundedCornerShape(4.dp)
    // The color is read during composition, so the border follows whichever color scheme the
    // surrounding theme provides.
    val color = MaterialTheme.colorScheme.primary
    OutlinedButton (
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        border = BorderStroke(2.dp, color))
    {
        // No fontFamily is set here, so the label falls back to the inherited text style rather
        // than OpenSansFontFamily.
        Text(text = text, modifier = Modifier.padding(16.dp), fontSize = 20.sp)
    }
}


@Preview
@Composable
fun PostIdButtons(){
    PostIdTheme {
    }
}
