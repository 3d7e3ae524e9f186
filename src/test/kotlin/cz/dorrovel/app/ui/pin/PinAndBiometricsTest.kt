/*
 * Covers PIN creation in the tutorial, the biometric step after it and the lock screen, by reading
 * back what DataStoreRepository saved. createPin registers a device so the app opens PIN creation,
 * then types the PIN twice. Biometric prompts are passed through Robolectric's
 * ShadowBiometricPrompt, with the main looper idled on both sides so the prompt is shown and its
 * callback is delivered.
 */
package cz.dorrovel.app.ui.pin

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import cz.dorrovel.app.data.repository.DataStoreRepository
import cz.dorrovel.app.testing.AppTestRunner
import cz.dorrovel.app.testing.NEW_PIN_PROMPT
import cz.dorrovel.app.testing.PIN_PROMPT
import cz.dorrovel.app.testing.REQUESTS_SCREEN
import cz.dorrovel.app.testing.StandIn
import cz.dorrovel.app.testing.pressRightKey
import cz.dorrovel.app.testing.typeDigits
import cz.dorrovel.app.testing.unlock
import cz.dorrovel.app.testing.waitForText
import cz.dorrovel.app.ui.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(AppTestRunner::class)
class PinAndBiometricsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * A getter, since AppTestRunner stops Koin after each test and the repository must come from
     * the current application.
     */
    private val settings get() = KoinPlatform.getKoin().get<DataStoreRepository>()

    /** A registered device at the start of the tutorial: the PIN typed once, then again. */
    private fun createPin(first: String, second: String) {
        StandIn.registerDevice()
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText(NEW_PIN_PROMPT)
        rule.typeDigits(first)
        rule.pressRightKey()
        rule.waitForText("Zadejte svůj nový PIN podruhé.")
        rule.typeDigits(second)
    }

    private fun passBiometricPrompt() {
        // The first idle lets the prompt open so there is a session to pass; the second delivers
        // the success callback to the app.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun twoEqualPinsAreSavedAndLeadToBiometrics() {
        createPin("2468", "2468")
        rule.waitForText("Přeskočit")
        // The matching PIN is saved as typed.
        assertEquals("2468", runBlocking { settings.currentPin.first() })
    }

    @Test
    fun twoDifferentPinsSaveNothing() {
        createPin("2468", "1357")
        rule.waitForIdle()
        rule.onNodeWithText("Zadejte svůj nový PIN podruhé.").assertExists()
        // After a mismatch the saved PIN is still the empty value that means none was set.
        assertEquals("", runBlocking { settings.currentPin.first() })
    }

    @Test
    fun skippingBiometricsFinishesTheTutorial() {
        createPin("2468", "2468")
        rule.waitForText("Přeskočit")
        rule.onNodeWithText("Přeskočit").performClick()
        rule.waitForText(REQUESTS_SCREEN)
        // Skipping must finish the tutorial while leaving biometrics off.
        assertTrue(runBlocking { settings.isTutorialCompleted.first() })
        assertFalse(runBlocking { settings.biometricAuth.first() })
    }

    @Test
    fun activatingBiometricsTakesAPassedPrompt() {
        createPin("2468", "2468")
        rule.waitForText("Aktivovat")
        rule.onNodeWithText("Aktivovat").performClick()
        passBiometricPrompt()
        rule.waitForText(REQUESTS_SCREEN)
        assertTrue(runBlocking { settings.biometricAuth.first() })
        assertTrue(runBlocking { settings.isTutorialCompleted.first() })
    }

    @Test
    fun theLockScreenRefusesAWrongPinAndLetsTheRightOneIn() {
        StandIn.setUpDevice(pin = "1234")
        ActivityScenario.launch(MainActivity::class.java)
        // The wrong PIN leaves the lock screen in place.
        rule.unlock("0000")
        rule.waitForIdle()
        rule.onNodeWithText(PIN_PROMPT).assertExists()
        // Typed without the right key, so four digits are enough for the lock screen to check the
        // PIN.
        rule.typeDigits("1234")
        rule.waitForText(REQUESTS_SCREEN)
    }

    @Test
    fun aPassedBiometricPromptUnlocksWhenBiometricsIsOn() {
        // With biometrics on, the lock screen offers the prompt, and passing it must unlock
        // without a PIN.
        StandIn.setUpDevice(biometric = true)
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText(PIN_PROMPT)
        passBiometricPrompt()
        rule.waitForText(REQUESTS_SCREEN)
    }
}
