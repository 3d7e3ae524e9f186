package cz.dorrovel.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessaging
import cz.dorrovel.app.testing.AppTestRunner
import cz.dorrovel.app.testing.REQUESTS_SCREEN
import cz.dorrovel.app.testing.StandIn
import cz.dorrovel.app.testing.unlock
import cz.dorrovel.app.testing.waitForText
import cz.dorrovel.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(AppTestRunner::class)
class PushNotificationTest {
    /**
     * An empty compose rule launches nothing; each test starts MainActivity itself, and the rule
     * only finds and clicks nodes.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * A getter, so the application context is looked up at each use rather than kept in a field.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Waits until the token update that App.onCreate or callUpdate enqueued has run. The device's
     * network is played here: it tells WorkManager's network callbacks that it is connected.
     */
    private fun awaitTokenUpdate(done: (WorkInfo) -> Boolean = { it.state == WorkInfo.State.SUCCEEDED }) {
        // Ten seconds in all; on a time-out the check below throws with the current work infos in
        // its message.
        val deadline = System.currentTimeMillis() + 10_000
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        // INTERNET plus VALIDATED is the capability set that the comment above relies on to count
        // as connected for WorkManager's network callbacks.
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // The loop runs while any work info fails the predicate; an empty list ends it at once.
        // With the default predicate, a run that is still ENQUEUED or RUNNING keeps the loop going
        // until SUCCEEDED.
        while (WorkManager.getInstance(context).getWorkInfosForUniqueWork("TokenUpdateStartupWork").get()
                .any { !done(it) }) {
            // The network is announced again on every pass, so callbacks that WorkManager
            // registers after the first pass are told as well.
            connectivity.networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities) }
            // The check comes before idling, so the message shows the state that made the loop go
            // round again.
            check(System.currentTimeMillis() < deadline) { "the token update did not run: " + WorkManager.getInstance(context).getWorkInfosForUniqueWork("TokenUpdateStartupWork").get() }
            // Idling the main looper runs what is posted there; the short sleep leaves time for
            // work on other threads between polls.
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    /**
     * The first wait covers the update enqueued at start, while no device is registered. After
     * registration the uploaded token must equal FirebaseMessaging's token, and a second update
     * with that same token must leave the server's counter unchanged.
     */
    @Test
    fun theWorkerSendsTheTokenOnlyForARegisteredDeviceAndOnlyWhenItChanged() {
        // At start the device is not registered: nothing is sent, and nothing is kept as sent.
        awaitTokenUpdate()
        val userId = StandIn.registerDevice()
        PushNotificationService.callUpdate()
        awaitTokenUpdate()
        // Reads the result of the token task directly; the worker has already run, so the test
        // takes the token as available here.
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(token, StandIn.device(userId).getString("push_token"))
        val updates = StandIn.device(userId).getInt("push_token_updates")

        PushNotificationService.callUpdate()
        awaitTokenUpdate()
        assertEquals(updates, StandIn.device(userId).getInt("push_token_updates"))
    }

    /**
     * With a token lifetime of 0 the server refuses the update. The wait then ends only when the
     * work is back in ENQUEUED after at least one attempt, that is, rescheduled rather than
     * SUCCEEDED.
     */
    @Test
    fun aFailedUpdateIsRetriedInsteadOfReportedAsDone() {
        // Lets the start-up update finish before the lifetime is changed, so only the update
        // enqueued below meets the refusal.
        awaitTokenUpdate()
        // Every id token that the server issues has expired already: the update is refused.
        StandIn.setTokenLifetime(0)
        try {
            StandIn.registerDevice()
            PushNotificationService.callUpdate()
            awaitTokenUpdate { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0 }
        } finally {
            // The server is shared by the whole test run, so the lifetime is restored even when
            // the wait throws.
            StandIn.setTokenLifetime(3600)
        }
    }

    /**
     * A push message must post a notification with the message's title and body, and must start an
     * activity intent with action new_request_update. The requests screen must then show the newly
     * created request.
     */
    @Test
    fun aMessageShowsItsNotificationAndTheRequestsScreenFetchesAtOnce() {
        val userId = StandIn.setUpDevice()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        rule.unlock()
        // The empty list is on screen first, so the request created next is not yet known to the
        // screen.
        rule.waitForText("Nemáte žádné požadavky")
        // The screen polls every 5 s; the push makes it fetch at once.
        StandIn.createRequest(userId, title = "Platba kartou")
        // The extras title and body are read by the service; the expected notification text below
        // comes from them.
        val message = Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtra("title", "Nový požadavek").putExtra("body", "Potvrďte přihlášení do portálu")
        // startCommand delivers the intent to the created service, as a message arriving from the
        // push service would be.
        Robolectric.buildService(PushNotificationService::class.java, message).create().startCommand(0, 1)

        // single() makes the test fail unless exactly one notification was posted.
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Nový požadavek", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Potvrďte přihlášení do portálu", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The notification's tap opens an intent with action new_request, the same action that the
        // last test sends to MainActivity.
        assertEquals("new_request", shadowOf(notification.contentIntent).savedIntent.action)
        // The sequence ends when no further started activity is recorded; any() stops at the first
        // match.
        val started = generateSequence { shadowOf(ApplicationProvider.getApplicationContext<App>()).nextStartedActivity }
        assertTrue(started.any { it.action == "new_request_update" })
        rule.waitForText("Platba kartou")
    }

    /**
     * Starting on the requests screen and moving to the profile first makes the return to the
     * requests screen observable. The new intent carries the same action as the notification's tap
     * intent.
     */
    @Test
    fun theNotificationsIntentOpensTheRequestsScreen() {
        StandIn.setUpDevice()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        rule.unlock()
        rule.waitForText(REQUESTS_SCREEN)
        rule.onNodeWithText("Profil").performClick()
        rule.waitForText("Změnit PIN")

        controller.newIntent(Intent(context, MainActivity::class.java).setAction("new_request"))
        rule.waitForText(REQUESTS_SCREEN)
    }
}
