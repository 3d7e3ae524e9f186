package cz.dorrovel.app.testing

import java.io.File
import java.lang.reflect.Method
import java.security.Security
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Runs the app as Android would under Robolectric: the manifest's content providers are created
 * (WorkManager starts from one), the stand-in server runs and the app is pointed at it, and the
 * device's key store is played by [FakeAndroidKeyStore]. After each test Koin and WorkManager,
 * which keep static state, are reset for the next application.
 */
class AppTestRunner(klass: Class<*>) : RobolectricTestRunner(klass) {
    private var environment: Any? = null

    private fun installContentProviders(on: Boolean) = environment!!.javaClass
        .getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, on)

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        System.setProperty("auth.server.url", StandInServer.url)
        if (Security.getProvider(FakeAndroidKeyStore.NAME) == null) Security.insertProviderAt(FakeAndroidKeyStore(), 1)
        environment = (sandbox as AndroidSandbox).testEnvironment
        installContentProviders(true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        try {
            super.afterTest(method, bootstrappedMethod)
        } finally {
            installContentProviders(false)
            val loader = bootstrappedMethod.declaringClass.classLoader
            loader.loadClass("org.koin.core.context.GlobalContext").let { it.getMethod("stopKoin").invoke(it.getField("INSTANCE").get(null)) }
            for (field in listOf("sDefaultInstance", "sDelegatedInstance")) {
                loader.loadClass("androidx.work.impl.WorkManagerImpl").getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
            loader.loadClass("androidx.startup.AppInitializer").getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        }
    }
}

/** The stand-in server (stubs/auth-server), started once for the whole test run. */
object StandInServer {
    val url: String by lazy {
        val process = ProcessBuilder("python3", File("stubs/auth-server/server.py").absolutePath, "--port", "0")
            .redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val reader = process.inputStream.bufferedReader()
        val url = reader.readLine()?.removePrefix("listening on ") ?: error("the stand-in server did not start")
        // Keeps reading its log, so that the server never blocks on a full pipe.
        Thread { reader.forEachLine { } }.apply { isDaemon = true }.start()
        url
    }
}
