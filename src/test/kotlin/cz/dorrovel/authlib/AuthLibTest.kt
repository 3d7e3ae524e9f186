package cz.dorrovel.authlib

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import cz.dorrovel.app.testing.AppTestRunner
import cz.dorrovel.app.testing.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform

/** The auth client as the app joins it (Koin's AuthLib), against the stand-in server. */
@RunWith(AppTestRunner::class)
class AuthLibTest {
    private val auth get() = KoinPlatform.getKoin().get<AuthLib>().auth()

    private fun <T> success(result: Result<T, DataError>): T = (result as Result.Success).data

    private fun httpError(result: Result<*, DataError>) = (result as Result.Error).error as DataError.Network.HttpError

    @Test
    fun registrationStoresTheSecretAndTheTokens() = runBlocking {
        val (userId, code) = StandIn.createUser("Eva Malá")
        success(auth.registerDevice(code))
        success(auth.verifyRegistration(code, StandIn.sms(code)))

        assertTrue(auth.isDeviceRegistered())
        assertEquals("Eva Malá", auth.getUserName())
        // The code is the server's current one (read on both sides of a possible step change).
        val before = StandIn.totp(userId)
        val code1 = auth.getCode()
        assertTrue(code1 == before || code1 == StandIn.totp(userId))
    }

    @Test
    fun wrongActivationAndSmsCodesComeBackWithTheServersTexts() = runBlocking {
        val unknown = httpError(auth.registerDevice("no-such-code"))
        assertEquals("Neplatný kód", unknown.displayTitle)
        assertEquals("Zadaný aktivační kód neexistuje nebo již vypršel.", unknown.displayMessage)

        val (_, code) = StandIn.createUser()
        success(auth.registerDevice(code))
        val wrongSms = if (StandIn.sms(code) == "000000") "111111" else "000000"
        val wrong = httpError(auth.verifyRegistration(code, wrongSms))
        assertEquals("Chybný SMS kód", wrong.displayTitle)
        assertEquals("Zadaný SMS kód není správný.", wrong.displayMessage)
        assertFalse(auth.isDeviceRegistered())
    }

    @Test
    fun noNetworkIsNoInternet() = runBlocking {
        val offline = AuthLib(ApplicationProvider.getApplicationContext<Context>(), "test", "", "http://no-such-host.invalid").auth()
        assertEquals(DataError.Network.NoInternet, (offline.registerDevice("123456") as Result.Error).error)
    }

    @Test
    fun anExpiredTokenIsRenewedOnceAndTheCallRepeated() = runBlocking {
        StandIn.setTokenLifetime(1)
        try {
            val userId = StandIn.registerDevice()
            StandIn.setTokenLifetime(3600)
            Thread.sleep(2100)
            assertNull(success(auth.getPendingRequest()))
            assertEquals(1, StandIn.device(userId).getInt("refreshes"))
        } finally {
            StandIn.setTokenLifetime(3600)
        }
    }

    @Test
    fun aPushTokenThatFailedToReachTheServerIsSentAgain() = runBlocking {
        StandIn.setTokenLifetime(0)
        try {
            val userId = StandIn.registerDevice()
            httpError(auth.updateFCMToken("token-1"))
            StandIn.setTokenLifetime(3600)
            success(auth.updateFCMToken("token-1"))
            assertEquals("token-1", StandIn.device(userId).getString("push_token"))
        } finally {
            StandIn.setTokenLifetime(3600)
        }
    }

    @Test
    fun thePendingRequestIsReadWithItsFields() = runBlocking {
        val userId = StandIn.registerDevice()
        val id = StandIn.createRequest(userId)
        val request = success(auth.getPendingRequest())!!
        assertEquals(id, request.id)
        assertEquals(ActionType.LOGIN, request.actionType)
        assertEquals("Jan Novák", request.userName)
        assertEquals("192.0.2.10", request.ipAddress)
        assertTrue(request.validTo!! > request.createdAt!!)
    }
}
