package cz.dorrovel.app.testing

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString

/** Waits until a node with this text is shown; on a time-out, prints what the screen shows. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = try {
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    val roots = onAllNodes(androidx.compose.ui.test.isRoot())
    for (i in roots.fetchSemanticsNodes().indices) println("window $i:\n" + roots[i].printToString())
    throw e
}

/** Types digits on the app's keypad. */
fun ComposeTestRule.typeDigits(digits: String) = digits.forEach {
    onNode(hasText(it.toString()) and hasClickAction()).performClick()
    waitForIdle()
}

/** The keypad's keys without a label: backspace, then the right key while it is enabled. */
fun ComposeTestRule.iconKeys(): SemanticsNodeInteractionCollection =
    onAllNodes(hasClickAction() and !hasText("", substring = true))

fun ComposeTestRule.pressRightKey() {
    iconKeys()[1].performClick()
    waitForIdle()
}

/** Waits for the PIN lock screen and types the PIN. */
fun ComposeTestRule.unlock(pin: String = "1234") {
    waitForText(PIN_PROMPT)
    typeDigits(pin)
}

const val PIN_PROMPT = "Zadejte PIN nebo zvolte ověření pomoci Face ID."
const val REQUESTS_SCREEN = "Kód pro ruční zadání"
const val LOGIN_PROMPT = "Zadejte přihlašovací kód nebo zvolte přihlášení QR kódem."
const val SMS_PROMPT = "Zadejte kód z SMS"
const val NEW_PIN_PROMPT = "Zadejte svůj nový PIN."

/** The six-digit code that the screen shows (a TOTP or an activation code), once it is shown. */
fun ComposeTestRule.shownCode(): String {
    val sixDigits = SemanticsMatcher("a six-digit code") { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.matches(Regex("\\d{6}")) } == true
    }
    waitUntil(10_000) { onAllNodes(sixDigits).fetchSemanticsNodes().isNotEmpty() }
    return onNode(sixDigits).fetchSemanticsNode().config[SemanticsProperties.Text].single().text
}
