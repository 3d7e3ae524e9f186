/*
 * Declares a Koin module that wires the app's dependencies. Shared services (the auth library, the
 * repositories, the notification event bus and the DataStore) are singletons, while view models
 * are factories, so each request builds a fresh one. Every get() is resolved by type from the
 * definitions in the running Koin graph, so a new constructor parameter needs a matching
 * definition. The push notification worker is registered for WorkManager to create through Koin.
 */
package org.koin.ksp.generated

import cz.dorrovel.app.data.network.PushNotificationWorker
import cz.dorrovel.app.data.repository.provideDataStore
import cz.dorrovel.app.di.AppModule
import cz.dorrovel.app.ui.MainViewModel
import cz.dorrovel.app.ui.profile.ProfileScreenViewModel
import cz.dorrovel.app.ui.request.RequestViewModel
import cz.dorrovel.app.ui.smsCheck.SmsCheckViewModel

import androidx.datastore.core.DataStore

import org.koin.androidx.workmanager.dsl.worker
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

public val cz_dorrovel_app_di_AppModule : Module = module {
    // The module block creates one AppModule instance, and the AuthLib definition below calls its
    // provideAuthLib method.
    val moduleInstance = AppModule()
    single<cz.dorrovel.authlib.AuthLib> { moduleInstance.provideAuthLib(
        get(), 
        get()
    )}.bind(cz.dorrovel.authlib.AuthLib::class)
    // A single is built on first request and then reused; bind lets callers ask for the
    // DataStoreRepository interface and get this instance.
    single<cz.dorrovel.app.data.repository.DataStoreRepositoryImpl> { cz.dorrovel.app.data.repository.DataStoreRepositoryImpl(
        get()
    ) }.bind(cz.dorrovel.app.data.repository.DataStoreRepository::class)
    single<cz.dorrovel.app.data.repository.FirebaseRepositoryImpl> { cz.dorrovel.app.data.repository.FirebaseRepositoryImpl() }.bind(cz.dorrovel.app.data.repository.FirebaseRepository::class)
    single<cz.dorrovel.app.data.repository.MyAuthRepositoryImpl> { cz.dorrovel.app.data.repository.MyAuthRepositoryImpl(
        get()
    ) }.bind(cz.dorrovel.app.data.repository.MyAuthRepository::class)
    // No interface is bound, so callers request the concrete class; sharing one instance means all
    // code using the bus gets the same object.
    single<cz.dorrovel.app.utils.NotificationEventBus> { cz.dorrovel.app.utils.NotificationEventBus() }
    // A factory gives each injection site its own instance, so screens never share view-model
    // state.
    factory<cz.dorrovel.app.ui.request.RequestViewModel> { RequestViewModel(
        get(), 
        get()
    ) }
    factory<cz.dorrovel.app.SecurityViewModel> { cz.dorrovel.app.SecurityViewModel() }
    factory<cz.dorrovel.app.ui.MainViewModel> { MainViewModel(
        get(), 
        get(), 
        get()
    ) }
    factory<cz.dorrovel.app.ui.biometric.BiometricViewModel> { cz.dorrovel.app.ui.biometric.BiometricViewModel(
        get()
    ) }
    factory<cz.dorrovel.app.ui.createPin.CreatePinViewModel> { cz.dorrovel.app.ui.createPin.CreatePinViewModel(
        get()
    ) }
    factory<cz.dorrovel.app.ui.login.LoginViewModel> { cz.dorrovel.app.ui.login.LoginViewModel(
        get()
    ) }
    factory<cz.dorrovel.app.ui.newDevice.NewDeviceViewModel> { cz.dorrovel.app.ui.newDevice.NewDeviceViewModel(
        get()
    ) }
    factory<cz.dorrovel.app.ui.pin.PinScreenViewModel> { cz.dorrovel.app.ui.pin.PinScreenViewModel(
        get()
    ) }
    factory<cz.dorrovel.app.ui.profile.ProfileScreenViewModel> { ProfileScreenViewModel(
        get(), 
        get(), 
        get()
    ) }
    // The first argument comes from parameters the caller passes at injection time, so the caller
    // must supply it.
    factory<cz.dorrovel.app.ui.smsCheck.SmsCheckViewModel> { params -> SmsCheckViewModel(
        params.get(), 
        get()
    ) }
    // Registered as a type-qualified factory and bound to ListenableWorker
    worker { PushNotificationWorker(
        get(), 
        get()
    ) }
    // Binding to DataStore lets definitions that request a DataStore receive this one shared
    // instance.
    single { provideDataStore(
        get()
    ) }.bind(DataStore::class)
}

/**
 * Definition for AppModule.module
 */
public val AppModule.module : Module get() = cz_dorrovel_app_di_AppModule
