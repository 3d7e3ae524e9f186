/*
 * Shows a fixed OK label in the theme's secondary color, callable only from RowScope content such
 * as a button.
 */
package cz.dorrovel.app.ui.fullScreenDialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.OkButtonLabel()=
    Text(text = "OK",
        color = MaterialTheme.colorScheme.secondary)
