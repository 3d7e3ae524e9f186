/*
 * Compose pieces for a PIN entry screen: a row of slots showing how many digits are entered, and a
 * numeric keypad that reports key presses through callbacks. No entered digits are stored here.
 * The caller keeps the PIN, handles `onKeyClick`, `onBackspaceClick` and `onNextClick`, and passes
 * the digit count back into `PointBox` or `CenteredPointBox` as `filled`. `PinKeyboard` puts the
 * caller's `content` above the keypad in the space left over, caps the keypad at half the height
 * it is offered, and can add an outline button below it.
 */
package cz.dorrovel.app.ui.composables

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cz.dorrovel.app.R
import cz.dorrovel.app.ui.theme.Gray

@Composable
fun PointBoxPreview() {
    // With the default `lastIndex` of 3 there are slots 0..3, and `filled = 4` exceeds every
    // index, so all four dots show.
    PointBox(filled = 4)
}

/**
 * Draws `lastIndex + 1` slots. The first `filled` of them get a white dot, because a slot is
 * filled when `filled > i`. For example, `filled = 2` fills slots 0 and 1. A value of zero or less
 * fills none, and any value above `lastIndex` fills all of them.
 */
@Composable
fun PointBox(
    filled: Int = 0,
    lastIndex: Int = 3,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        val shape = RoundedCornerShape(10.dp)
        // Padding comes before the size, so each slot is a 40dp square inside 8dp padding. That
        // makes each slot 56dp across, and the default four slots 224dp.
        val baseModifier = Modifier
            .padding(8.dp)
            .height(40.dp)
            .width(40.dp)
        // The range is inclusive, so `lastIndex` is the index of the last slot, not the slot
        // count.
        for (i in 0..lastIndex) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = baseModifier
            ) {
                if (filled > i) {
                    Box(
                        modifier = Modifier
                            .size(15.dp)
                            .clip(CircleShape)
                            .background(Color.White)
                    )
                }
                // Drawn after the dot and pinned to the bottom, so every slot has the gray
                // underline whether it is filled or not.
                Box(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .background(Gray)
                )
            }
        }
    }
}

/**
 * PointBox centred in its row, moved sideways by the shake of a wrong entry.
 */
@Composable
fun CenteredPointBox(filled: Int, lastIndex: Int = 3, shake: Animatable<Float, AnimationVector1D>? = null) {
    // `fillMaxWidth` followed by `wrapContentWidth` centres the row across the full width.
    // `offset` then moves it sideways by the animatable's current value in dp, or by 0 when
    // `shake` is null. Reading `shake.value` here makes the row recompose on every animation
    // frame.
    PointBox(filled, lastIndex, Modifier.fillMaxWidth().wrapContentWidth().offset(x = (shake?.value ?: 0f).dp))
}

/**
 * If `icon` is not null it replaces the text, and `text` is not shown at all. `active` only
 * changes the tint. Clicks come solely from what the caller puts into `modifier`.
 */
@Composable
fun KeyboardKey(text: String, modifier: Modifier = Modifier, active: Boolean = true, icon: ImageVector? = null) {
    Box (modifier = modifier, contentAlignment = Alignment.Center){
        // Inactive keys are tinted gray and active ones white.
        val color = if (!active) {
            Color.Gray
        } else {
            Color.White
        }
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = color,
                modifier = Modifier.height(30.dp)
            )
        } else {
            Text(
                text,
                modifier = Modifier.wrapContentSize(),
                color = color,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
fun PinKeyboard(
    onKeyClick: (String) -> Unit,
    onBackspaceClick: () -> Unit,
    onNextClick: () -> Unit,
    enableRightKey: Boolean = false,
    rightKeyBoardText: String = "enter",
    rightKeyboardIcon: ImageVector? = ImageVector.vectorResource(R.drawable.keaboard_face_id),
    buttonText: String? = null,
    buttonAction: (() -> Unit)? = null,
    content: @Composable (() -> Unit)
) {
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {
            // `weight(1f)` gives the caller's content whatever height remains after the keypad,
            // the spacer and the optional button are measured.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                content()
            }
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // `maxHeight` is the height the column still offers this box. The keypad column
                // below is capped at half of it.
                val maxH = maxHeight
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = maxH * 0.5f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each of the four rows takes an equal share of the keypad height. Within a
                    // row, each key takes a third of the width. The shared modifiers are extended
                    // with `clickable` per key, so every key gets its own handler.
                    val rowModifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                    val baseKeyModifier = Modifier
                        .weight(1f)
                        .fillMaxSize()

                    // První řada: 1 2 3
                    Row(
                        modifier = rowModifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        KeyboardKey("1", baseKeyModifier.clickable { onKeyClick("1") })
                        KeyboardKey("2", baseKeyModifier.clickable { onKeyClick("2") })
                        KeyboardKey("3", baseKeyModifier.clickable { onKeyClick("3") })
                    }
                    // Druhá řada: 4 5 6
                    Row(
                        modifier = rowModifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        KeyboardKey("4", baseKeyModifier.clickable { onKeyClick("4") })
                        KeyboardKey("5", baseKeyModifier.clickable { onKeyClick("5") })
                        KeyboardKey("6", baseKeyModifier.clickable { onKeyClick("6") })

                    }
                    // Třetí řada: 7 8 9
                    Row(
                        modifier = rowModifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top

                    ) {
                        KeyboardKey("7", baseKeyModifier.clickable { onKeyClick("7") })
                        KeyboardKey("8", baseKeyModifier.clickable { onKeyClick("8") })
                        KeyboardKey("9", baseKeyModifier.clickable { onKeyClick("9") })

                    }
                    // Čtvrtá řada: backspace, 0, enter
                    Row(
                        modifier = rowModifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // An icon is always passed for this key, so the "back" text is never
                        // drawn.
                        KeyboardKey("back", baseKeyModifier.clickable { onBackspaceClick() }, icon = ImageVector.vectorResource(R.drawable.keyboard_back))

                        KeyboardKey("0", baseKeyModifier.clickable { onKeyClick("0") })

                        // The right key gets a click handler only when `enableRightKey` is true.
                        // Otherwise it is gray and does nothing when tapped. Because
                        // `rightKeyboardIcon` has a non-null default, `rightKeyBoardText` shows
                        // only if the caller passes `icon` as null.
                        KeyboardKey(
                            rightKeyBoardText,
                            if (enableRightKey) {
                                baseKeyModifier.clickable { onNextClick() }
                            } else {
                                baseKeyModifier
                            },
                            active = enableRightKey,
                            icon = rightKeyboardIcon
                        )

                    }
                }
            }
            // The 8dp gap is always there, whether or not the button follows.
            Spacer(modifier = Modifier.height(8.dp))
            // The button appears only when `buttonAction` is given. If `buttonText` is null, the
            // button text is an empty string.
            if (buttonAction != null) {
                PostIdButtonOutline(
                    text = buttonText ?: "",
                    onClick = buttonAction,
                    modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, top = 0.dp, bottom = 8.dp)
                )
            }

        }
    }
}


@Composable
@Preview(showBackground = true)
fun PinKeyboardPreview() {
    // The preview uses empty content and the default `enableRightKey = false`, so the right key
    // renders inactive.
    PinKeyboard(onKeyClick = {}, onBackspaceClick = {}, onNextClick = {}) {

    }
}
