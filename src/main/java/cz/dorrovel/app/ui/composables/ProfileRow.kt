/*
 * Builds settings-style rows: a full-width coloured bar with a small white icon and a label on the
 * left and optional trailing content on the right. The three specialised rows all delegate to
 * ProfileRow and differ only in whether a click handler is passed and what trailing content they
 * supply: nothing, a right arrow, or the custom switch. CustomStyledSwitch keeps no state of its
 * own, so it only moves when the caller passes back the new value it receives through
 * onCheckedChange.
 */
package cz.dorrovel.app.ui.composables

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.dorrovel.app.ui.PostIdThemePreview
import cz.dorrovel.app.ui.theme.RowBackground

@Composable
fun InfoProfileRow(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    text: String,
){
    // With a null onClick, ProfileRow adds no clickable modifier, so the row has no ripple and no
    // click semantics.
    ProfileRow(modifier = modifier, icon = icon, text = text, onClick = null)
}

@Composable
fun ClickableProfileRow(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    text: String,
    onClick: () -> Unit,
){
    ProfileRow(modifier = modifier, icon = icon, text = text, onClick = onClick) {
        // This arrow is passed as the trailing slot, and the outer Row's SpaceBetween pushes it to
        // the right edge.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = Color.White
        )
    }
}


@Composable
fun CheckboxProfileRow(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    text: String,
    onCheckedChange: (Boolean) -> Unit,
    switchChecked: Boolean,
    enabled: Boolean = true
) {

    // No onClick is passed, so the row itself ignores taps; only the switch reacts, and enabled
    // affects the switch alone.
    ProfileRow(modifier = modifier,icon = icon, text = text) {
        CustomStyledSwitch(switchChecked,onCheckedChange, enabled = enabled)
    }
}


@Composable
fun ProfileRow(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    text: String,
    onClick: (() -> Unit)? = null,
    trailing: @Composable (() -> Unit)? = null
) {
    // Background comes before padding in the chain, so the colour also fills the padded area
    // around the icon and text.
    val baseModifier = modifier
        .background(MaterialTheme.colorScheme.RowBackground)
        .fillMaxWidth()

    // clickable sits before heightIn and padding, so the whole padded row is the tap target, not
    // just the text.
    val rowModifier = if (onClick != null) {
        baseModifier.clickable { onClick() }
    } else {
        baseModifier
    }

    // The 56dp minimum keeps rows a uniform height even though the icon is only 16dp; taller
    // content still grows the row.
    Row(
        modifier = rowModifier
            .heightIn(min = 56.dp)
            .padding(horizontal = 24.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
            Spacer(modifier = Modifier.width(16.dp))
            Text(
                text = text,
                color = Color.White,
                fontSize = 14.sp,
                style = MaterialTheme.typography.bodyLarge
            )
        }
        // When trailing is null nothing is emitted here, and the left group simply sits at the
        // start.
        trailing?.invoke()
    }
}


@Preview
@Composable
fun SettingsRowPreview() {
    // The preview wraps empty content, so it renders no row.
    PostIdThemePreview {
    }
}


@Composable
fun CustomStyledSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // Definice šířky a výšky celého přepínače
    val switchWidth = 48.dp
    // Everything else derives from these two sizes: the thumb is 24 - 8 = 16dp, and its travel is
    // 48 - 16 - 2 * 4 = 24dp.
    val switchHeight = 24.dp

    // enabled only gates the tap; the track colour depends on checked alone, so a disabled switch
    // looks the same as an enabled one.
    Box(
        modifier = modifier
            .width(switchWidth)
            .height(switchHeight)
            .clip(RoundedCornerShape(50)) // Tvar celého přepínače (kapsle)
            .background(
                // Barva pozadí se změní podle stavu 'checked'
                if (checked) MaterialTheme.colorScheme.secondary else Color.Gray
            )
            .border(
                width = 1.dp,
                color = Color.White,
                shape = RoundedCornerShape(50)
            )
            // Klikání na přepínač
            .clickable(enabled = enabled) { onCheckedChange(!checked) },
        contentAlignment = Alignment.CenterStart
    ) {
        // --- Animace pro pohyb "knoflíku" ---
        val contentOffsetPercentage by animateFloatAsState(
            targetValue = if (checked) 1f else 0f,
            animationSpec = tween(durationMillis = 200)
        )

        // Velikost a okraje posuvného knoflíku
        val thumbSize = switchHeight - 8.dp
        // Applied on all four sides: 4 + 16 + 4 fills the 24dp height, which centres the thumb
        // vertically and leaves a 4dp gap at each end.
        val horizontalPadding = 4.dp

        // The animated fraction from 0 to 1 scales the 24dp travel. At 1 the thumb sits at 4 + 24
        // = 28dp, and its right edge lands at 44dp, 4dp short of the track end. The offset comes
        // before clip and background, so the drawn circle moves with it.
        Box(
            modifier = Modifier
                .padding(all = horizontalPadding)
                .size(thumbSize)
                .offset(
                    // Vypočítá se, jak daleko knoflík posunout od levého okraje
                    x = with(LocalDensity.current) {
                        (
                                (switchWidth - thumbSize - horizontalPadding * 2).toPx() * contentOffsetPercentage
                                ).toDp()
                    }
                )
                .clip(CircleShape)
                .background(Color.White)
        )
    }
}
