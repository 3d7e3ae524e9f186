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
     * Single instance: getToken() runs once at first injection, so later token changes never reach
     * this AuthLib.
     */
    @Single
    fun provideAuthLib(context: Context, firebaseRepository: FirebaseRepository): AuthLib = AuthLib(
        context.applicationContext,
        "YOUR_APPLICATION_ID",
        firebaseRepository.getToken(),
        "https://2fa.test.example"
    )
}
