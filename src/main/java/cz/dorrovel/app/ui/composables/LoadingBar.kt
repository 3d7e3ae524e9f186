/*
 * Two shared pieces for screens that wait on the server. The first is an overlay that darkens
 * everything under it and shows a spinner. The second is a centered error message with a button
 * that runs the action the caller passes.
 */
package cz.dorrovel.app.ui.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.dorrovel.app.ui.theme.OpenSansFontFamily

/**
 * Dims the whole screen and shows a spinner while a request to the server runs.
 */
@Composable
fun LoadingBar() {
    // fillMaxSize takes all the space the parent allows. The black at 0.4 alpha darkens the
    // content underneath without hiding it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f)),
        contentAlignment = Alignment.Center
    ) {
        // Indeterminate spinner in the theme's primary colour, which is yellow in PostIdTheme's
        // scheme.
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
    }
}

/**
 * Tells that the last request failed and offers to send it again.
 */
@Composable
fun ErrorRetryButton(onRetry: () -> Unit) {
    // Centering applies within the Column's own bounds, so the caller decides where on the screen
    // the message sits.
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Text(
            text = "Kód se nepodařilo získat.",
            color = Color.White,
            fontSize = 16.sp,
            fontFamily = OpenSansFontFamily,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(24.dp))
        // The retry action is the caller's onRetry, passed through unchanged.
        PostIdButton(text = "Zkusit znovu", onClick = onRetry)
    }
}
