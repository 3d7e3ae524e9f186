/*
 * Sets up the application: it saves the Application instance for the top-level getters,
 * initialises the auth debug tools and Koin with the generated module, and then schedules the push
 * token update work.
 */
package cz.dorrovel.app

import android.app.Application
import android.content.Context
import cz.dorrovel.app.di.AppModule
import cz.dorrovel.authlib.AuthDebugTools
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.ksp.generated.module

class App : Application() {

    companion object {
        lateinit var instance: App
    }
    override fun onCreate() {
        super.onCreate()
        // This must be set before anything reads appContext, versionCode or versionName, because
        // each of them dereferences the lateinit instance.
        instance = this
        AuthDebugTools.init(this)
        startKoin {
            androidContext(this@App)
            modules(AppModule().module)
        }

        PushNotificationService.callUpdate()
    }
}

val appContext: Context get() = App.instance.applicationContext
/**
 * Package info is queried again on every read; the value is not cached.
 */
val versionCode get() = App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).versionCode
val versionName get() = App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).versionName ?: ""
