package cz.dorrovel.app.di

import android.content.Context
import cz.dorrovel.app.data.repository.FirebaseRepository
import cz.dorrovel.authlib.AuthLib
import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

@Module
@ComponentScan("cz.dorrovel.app")
class AppModule {

    /**
     * Single instance: the token is read once at first injection, so later token changes never
     * reach this AuthLib. The server is https://2fa.test.example unless the system property
     * auth.server.url names another (a stand-in server on this machine).
     */
    @Single
    fun provideAuthLib(context: Context, firebaseRepository: FirebaseRepository): AuthLib = AuthLib(
        context.applicationContext,
        "YOUR_APPLICATION_ID",
        firebaseRepository.token,
        System.getProperty("auth.server.url") ?: "https://2fa.test.example"
    )
}
