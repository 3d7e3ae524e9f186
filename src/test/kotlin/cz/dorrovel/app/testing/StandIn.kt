package cz.dorrovel.app.testing

import cz.dorrovel.app.data.repository.DataStoreRepository
import cz.dorrovel.authlib.AuthLib
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.koin.mp.KoinPlatform

/**
 * The other side of the stand-in server (what a website does in reality), and the app's state set
 * up through the app's own classes.
 */
object StandIn {
    fun call(method: String, path: String, body: JSONObject? = null): JSONObject {
        val connection = URL(System.getProperty("auth.server.url") + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("customerid", "test")
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JSONObject(stream.bufferedReader().readText())
    }

    /** A user with a fresh activation code: (user id, activation code). */
    fun createUser(name: String = "Jan Novák"): Pair<String, String> =
        call("POST", "/test/users", JSONObject().put("name", name)).let { it.getString("user_id") to it.getString("activation_code") }

    fun sms(activationCode: String): String = call("GET", "/test/sms?code=$activationCode").getString("sms_code")

    fun createRequest(userId: String, title: String = "Přihlášení do portálu"): String = call(
        "POST", "/test/requests", JSONObject().put("user_id", userId).put("title", title)
            .put("description", "Portál zákazníka").put("browser", "Firefox 128").put("ip_address", "192.0.2.10")
            .put("note", "Přihlášení z nového počítače")
    ).getString("id")

    fun request(id: String): JSONObject = call("GET", "/test/requests/$id")

    fun user(userId: String): JSONObject = call("GET", "/test/users/$userId")

    /** The user's first device as the server keeps it. */
    fun device(userId: String): JSONObject = user(userId).getJSONArray("devices").getJSONObject(0)

    fun totp(userId: String): String = call("GET", "/test/users/$userId/totp").getString("code")

    fun setTokenLifetime(seconds: Int) {
        call("POST", "/test/settings", JSONObject().put("token_ttl_seconds", seconds))
    }

    /** Registers this device through the app's AuthLib; returns the user's id. */
    fun registerDevice(name: String = "Jan Novák"): String {
        val (userId, code) = createUser(name)
        val auth = KoinPlatform.getKoin().get<AuthLib>().auth()
        runBlocking {
            auth.registerDevice(code)
            auth.verifyRegistration(code, sms(code))
        }
        return userId
    }

    /** A registered device whose PIN is set and tutorial done, as after the first start. */
    fun setUpDevice(pin: String = "1234", biometric: Boolean = false): String {
        val userId = registerDevice()
        val settings = KoinPlatform.getKoin().get<DataStoreRepository>()
        runBlocking {
            settings.savePin(pin)
            settings.saveBiometricAuth(biometric)
            settings.saveTutorialCompleted(true)
        }
        return userId
    }
}
