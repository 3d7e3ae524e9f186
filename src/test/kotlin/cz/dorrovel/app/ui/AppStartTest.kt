package cz.dorrovel.app.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import cz.dorrovel.app.testing.AppTestRunner
import cz.dorrovel.app.testing.StandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun unregisteredDeviceOpensWelcomeThenLogin() {
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Přihlášení")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Zadejte přihlašovací kód nebo zvolte přihlášení QR kódem.").assertExists()
    }

    @Test
    fun registeredDeviceWithoutTutorialOpensCreatePin() {
        StandIn.registerDevice()
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Zadejte svůj nový PIN.")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun registeredDeviceAsksForPinBeforeRequests() {
        StandIn.setUpDevice()
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Zadejte PIN nebo zvolte ověření pomoci Face ID.")).fetchSemanticsNodes().isNotEmpty() }
    }
}
