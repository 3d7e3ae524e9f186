/*
 * Tests the profile screen that opens from the bottom bar after unlock. openProfile sets the
 * server's token lifetime before the device is set up, so a lifetime of 0 makes each issued token
 * already expired and each server call that needs it fail. Results are checked on screen, in
 * DataStoreRepository, through AuthLib and in the device record that StandIn reads from the
 * server. Tests that lower the lifetime restore it in finally blocks, since the server is shared
 * by the whole run.
 */
package cz.dorrovel.app.ui.profile

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import cz.dorrovel.app.data.repository.DataStoreRepository
import cz.dorrovel.app.testing.AppTestRunner
import cz.dorrovel.app.testing.LOGIN_PROMPT
import cz.dorrovel.app.testing.REQUESTS_SCREEN
import cz.dorrovel.app.testing.StandIn
import cz.dorrovel.app.testing.shownCode
import cz.dorrovel.app.testing.unlock
import cz.dorrovel.app.testing.waitForText
import cz.dorrovel.app.ui.MainActivity
import cz.dorrovel.authlib.AuthLib
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform

@RunWith(AppTestRunner::class)
class ProfileTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * A getter, since Koin is stopped after each test and started again with the next application.
     */
    private val settings get() = KoinPlatform.getKoin().get<DataStoreRepository>()

    /** Opens the profile through the bottom bar; returns the user's id. */
    private fun openProfile(tokenLifetime: Int = 3600): String {
        StandIn.setTokenLifetime(tokenLifetime)
        val userId = StandIn.setUpDevice()
        ActivityScenario.launch(MainActivity::class.java)
        rule.unlock()
        rule.waitForText(REQUESTS_SCREEN)
        rule.onNodeWithText("Profil").performClick()
        rule.waitForText("Změnit PIN")
        return userId
    }

    @Test
    fun theBottomBarLeadsToTheProfileWithTheNameFromTheTokenAndBack() {
        openProfile()
        // The name shown is the one that StandIn's user was created with.
        rule.onNodeWithText("Jan Novák").assertExists()
        rule.onNodeWithText("Požadavky").performClick()
        rule.waitForText(REQUESTS_SCREEN)
    }

    @Test
    fun theSwitchStoresTheBiometricFlag() {
        openProfile()
        // The switch is the clickable node without any text on this screen.
        rule.onNode(hasClickAction() and !hasText("", substring = true)).performClick()
        // waitForIdle inside the condition lets the save finish before the stored flag is read
        // again; the loop polls until the flag is true or 5 s pass.
        rule.waitUntil(5_000) { rule.waitForIdle(); runBlocking { settings.biometricAuth.first() } }
    }

    @Test
    fun deletingAllDataRemovesTheDeviceEverywhereAndReturnsToTheLogin() {
        val userId = openProfile()
        rule.onNodeWithText("Smazat všechna data").performClick()
        rule.waitForText(LOGIN_PROMPT)
        // The server must mark the device removed, the local PIN must be cleared, and AuthLib must
        // no longer see a registered device.
        assertTrue(StandIn.device(userId).getBoolean("removed"))
        assertEquals("", runBlocking { settings.currentPin.first() })
        assertFalse(runBlocking { KoinPlatform.getKoin().get<AuthLib>().auth().isDeviceRegistered() })
    }

    @Test
    fun aFailedDeleteShowsTheServersMessage() {
        // The lifetime goes back to 3600 even when an assertion fails, so later tests get valid
        // tokens.
        try {
            // Every id token that the server issues has expired already.
            val userId = openProfile(tokenLifetime = 0)
            rule.onNodeWithText("Smazat všechna data").performClick()
            rule.waitForText("Přihlášení vypršelo.")
            // The refused delete leaves the device on the server.
            assertFalse(StandIn.device(userId).getBoolean("removed"))
        } finally {
            StandIn.setTokenLifetime(3600)
        }
    }

    /**
     * The first code request runs with expired tokens and fails. The lifetime is restored before
     * the retry, so the second request gets valid tokens and returns a code.
     */
    @Test
    fun theNewDeviceScreenShowsTheIssuedCodeRetriesAfterAFailureAndGoesBack() {
        try {
            openProfile(tokenLifetime = 0)
            rule.onNodeWithText("Aktivovat nové zařízení").performClick()
            rule.waitForText("Zkusit znovu")
        } finally {
            StandIn.setTokenLifetime(3600)
        }
        rule.onNodeWithText("Zkusit znovu").performClick()
        val code = rule.shownCode()
        // The code is a live activation code of the stand-in: it registers another device.
        assertEquals("OK", StandIn.call("POST", "/api/v1/mobile/auth/register", JSONObject().put("code", code)).getString("code"))
        // Back from this screen returns to the profile, which shows Změnit PIN.
        rule.onNodeWithContentDescription("Zpět").performClick()
        rule.waitForText("Změnit PIN")
    }
}
