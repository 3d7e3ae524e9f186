package cz.dorrovel.app.ui.request

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import cz.dorrovel.app.testing.AppTestRunner
import cz.dorrovel.app.testing.LOGIN_PROMPT
import cz.dorrovel.app.testing.REQUESTS_SCREEN
import cz.dorrovel.app.testing.SMS_PROMPT
import cz.dorrovel.app.testing.StandIn
import cz.dorrovel.app.testing.shownCode
import cz.dorrovel.app.testing.unlock
import cz.dorrovel.app.testing.waitForText
import cz.dorrovel.app.ui.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class RequestScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun openRequests(): Pair<String, ActivityScenario<MainActivity>> {
        val userId = StandIn.setUpDevice()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.unlock()
        rule.waitForText(REQUESTS_SCREEN)
        return userId to scenario
    }

    /** Plays the camera: the scanner that the screen started answers with this text. */
    private fun scan(scenario: ActivityScenario<MainActivity>, text: String) {
        rule.waitForIdle()
        scenario.onActivity {
            val started = shadowOf(it).nextStartedActivityForResult
            assertEquals(CaptureActivity::class.java.name, started.intent.component?.className)
            shadowOf(it).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text))
        }
        rule.waitForIdle()
    }

    @Test
    fun aPendingRequestShowsItsDetailsAnoApprovesItAndNeRejectsTheNext() {
        val userId = StandIn.setUpDevice()
        val first = StandIn.createRequest(userId)
        val second = StandIn.createRequest(userId, title = "Platba kartou")
        ActivityScenario.launch(MainActivity::class.java)
        rule.unlock()
        rule.waitForText("Přihlášení z nového počítače")
        rule.onNodeWithText("Firefox 128").assertExists()
        rule.onNodeWithText("192.0.2.10").assertExists()
        rule.onNodeWithText("Jan Novák").assertExists()
        rule.onNodeWithText("Přihlášení").assertExists()
        rule.onNodeWithText("Ano").performClick()
        rule.waitForText("Platba kartou")
        assertEquals("approved", StandIn.request(first).getString("state"))
        assertEquals("Požadavek úspěšně zpracován", ShadowToast.getTextOfLatestToast())

        // The next request's sheet opens by itself unless its row took the place of the last one
        // before the screen was redrawn; then a tap on the row opens it.
        rule.waitForIdle()
        if (rule.onAllNodes(hasText("Ne")).fetchSemanticsNodes().isEmpty()) rule.onNodeWithText("Platba kartou").performClick()
        rule.waitForText("Ne")
        rule.onNodeWithText("Ne").performClick()
        rule.waitForText("Nemáte žádné požadavky")
        assertEquals("rejected", StandIn.request(second).getString("state"))
    }

    @Test
    fun withoutRequestsTheScreenShowsTheEmptyRowAndTheServersCurrentCode() {
        val userId = StandIn.setUpDevice()
        val before = StandIn.totp(userId)
        ActivityScenario.launch(MainActivity::class.java)
        rule.unlock()
        rule.waitForText("Nemáte žádné požadavky")
        val shown = rule.shownCode()
        assertTrue(shown == before || shown == StandIn.totp(userId))
    }

    @Test
    fun anErrorFromTheServerShowsItsTextsUntilAPollSucceeds() {
        // Every id token that the server issues has expired already.
        StandIn.setTokenLifetime(0)
        try {
            StandIn.setUpDevice()
            ActivityScenario.launch(MainActivity::class.java)
            rule.unlock()
            rule.waitForText("Přihlášení vypršelo.")
            rule.onNodeWithText("Neplatné přihlášení").assertExists()
            // Once the server accepts the app again, a later poll clears the error.
            StandIn.setTokenLifetime(3600)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            rule.waitForText("Nemáte žádné požadavky")
        } finally {
            StandIn.setTokenLifetime(3600)
        }
    }

    @Test
    fun aScannedRequestQrResolvesThatRequest() {
        val (userId, scenario) = openRequests()
        rule.waitForText("Nemáte žádné požadavky")
        val id = StandIn.createRequest(userId)
        rule.onNodeWithText("Ověřit přes QR kód").performClick()
        scan(scenario, "postid://request?id=$id")
        rule.waitUntil(10_000) { StandIn.request(id).getString("state") == "approved" }
        assertTrue(StandIn.request(id).getBoolean("resolved_by_qr"))
    }

    @Test
    fun aQrOfAnotherKindIsRefused() {
        val (_, scenario) = openRequests()
        rule.onNodeWithText("Ověřit přes QR kód").performClick()
        scan(scenario, "postid://auth?code=123456")
        rule.waitForText("Tento QR kód nelze použít.")
    }

    @Test
    fun aScannedActivationQrOnTheLoginScreenRegisters() {
        val (_, code) = StandIn.createUser()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText(LOGIN_PROMPT)
        rule.onNodeWithText("Přihlásit QR kódem").performClick()
        scan(scenario, "postid://auth?code=$code")
        rule.waitForText(SMS_PROMPT)
    }
}
