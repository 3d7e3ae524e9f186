/*
 * Checks where MainActivity lands at launch for each device state, which StandIn prepares through
 * the server and the app's own classes. An unregistered device reaches the login prompt, and back
 * closes the activity. A registered device without the tutorial reaches PIN creation. A fully
 * set-up device is unlocked and must ask for the PIN again after a pause and resume.
 */
package cz.dorrovel.app.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import cz.dorrovel.app.testing.AppTestRunner
import cz.dorrovel.app.testing.LOGIN_PROMPT
import cz.dorrovel.app.testing.NEW_PIN_PROMPT
import cz.dorrovel.app.testing.PIN_PROMPT
import cz.dorrovel.app.testing.REQUESTS_SCREEN
import cz.dorrovel.app.testing.StandIn
import cz.dorrovel.app.testing.unlock
import cz.dorrovel.app.testing.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun anUnregisteredDeviceOpensWelcomeThenLoginWhereBackLeaves() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText(LOGIN_PROMPT)
        scenario.onActivity {
            // Back on the login prompt must finish the activity instead of going to an earlier
            // screen.
            it.onBackPressedDispatcher.onBackPressed()
            assertTrue(it.isFinishing)
        }
    }

    @Test
    fun aRegisteredDeviceWithoutTheTutorialOpensPinCreation() {
        // Registration alone leaves no PIN and no finished tutorial, so the app must start the
        // tutorial.
        StandIn.registerDevice()
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText(NEW_PIN_PROMPT)
    }

    @Test
    fun theRequestsScreenAsksForThePinAgainAfterThePause() {
        StandIn.setUpDevice()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.unlock()
        rule.waitForText(REQUESTS_SCREEN)

        // Moving a resumed activity down to STARTED pauses it; moving it back to RESUMED resumes
        // it, and that resume must show the lock screen.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForText(PIN_PROMPT)
    }
}
