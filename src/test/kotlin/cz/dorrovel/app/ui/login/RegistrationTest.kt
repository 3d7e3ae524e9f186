/*
 * Drives the login and SMS-check screens of MainActivity with the keypad helpers. StandIn issues
 * activation codes and reads the SMS codes that the server sent, so the tests can type both right
 * and wrong codes. The server's error texts are shown in dialogs, which closeDialog waits for and
 * dismisses with OK. A finished registration is confirmed through AuthLib and by the PIN-creation
 * prompt.
 */
package cz.dorrovel.app.ui.login

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import cz.dorrovel.app.testing.AppTestRunner
import cz.dorrovel.app.testing.LOGIN_PROMPT
import cz.dorrovel.app.testing.NEW_PIN_PROMPT
import cz.dorrovel.app.testing.SMS_PROMPT
import cz.dorrovel.app.testing.StandIn
import cz.dorrovel.app.testing.iconKeys
import cz.dorrovel.app.testing.pressRightKey
import cz.dorrovel.app.testing.typeDigits
import cz.dorrovel.app.testing.waitForText
import cz.dorrovel.app.ui.MainActivity
import cz.dorrovel.authlib.AuthLib
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform

@RunWith(AppTestRunner::class)
class RegistrationTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Waits for the dialog's text, then presses OK and idles so the screen below is back before
     * the next step.
     */
    private fun closeDialog(text: String) {
        rule.waitForText(text)
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
    }

    /**
     * Launches the app, types the code and presses the right key.
     */
    private fun logIn(code: String) {
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText(LOGIN_PROMPT)
        rule.typeDigits(code)
        rule.pressRightKey()
    }

    @Test
    fun theKeypadTakesSixDigitsAndTheRightCodeLeadsToTheSmsCheck() {
        val (_, code) = StandIn.createUser()
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText(LOGIN_PROMPT)
        rule.typeDigits(code.take(5))
        // iconKeys counts clickable nodes without text. At five digits only backspace is there, so
        // a count of 1 shows the right key is not offered.
        assertEquals("enter stays off below six digits", 1, rule.iconKeys().fetchSemanticsNodes().size)
        // A seventh digit follows the sixth; the test still reaches the SMS check, so the keypad
        // must keep only six digits.
        rule.typeDigits(code.drop(5) + "7")
        rule.pressRightKey()
        rule.waitForText(SMS_PROMPT)
    }

    @Test
    fun aWrongCodeShowsTheServersMessage() {
        // A code that the server did not issue.
        logIn("987654")
        closeDialog("Zadaný aktivační kód neexistuje nebo již vypršel.")
        rule.onNodeWithText(LOGIN_PROMPT).assertExists()
    }

    @Test
    fun theSmsCheckResendsRefusesAWrongCodeAndRegistersWithTheRightOne() {
        val (_, code) = StandIn.createUser()
        logIn(code)
        rule.waitForText(SMS_PROMPT)
        // The first SMS code is taken before the resend, so the test can check that the resend
        // made a new code.
        val first = StandIn.sms(code)
        rule.onNodeWithText("Znovu zaslat SMS kód").performClick()
        closeDialog("SMS znovu odeslána")
        val sms = StandIn.sms(code)
        assertNotEquals(first, sms)

        // Picks a six-digit code that surely differs from the right one.
        rule.typeDigits(if (sms == "000000") "111111" else "000000")
        rule.pressRightKey()
        closeDialog("Zadaný SMS kód není správný.")

        rule.typeDigits(sms)
        rule.pressRightKey()
        rule.waitForText(NEW_PIN_PROMPT)
        // Registration is also checked through AuthLib, not only by the screen that follows.
        assertTrue(runBlocking { KoinPlatform.getKoin().get<AuthLib>().auth().isDeviceRegistered() })
    }
}
