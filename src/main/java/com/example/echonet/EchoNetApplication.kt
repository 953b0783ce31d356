/*
 * Builds the app's object graph once per process and exposes it as one MessageViewModel factory,
 * which MainActivity reads when it creates its view model. The database, DAO, repository and audio
 * player are made eagerly in onCreate. The recorder, modulator, demodulator and encryption manager
 * are made lazily, on first request.
 */
package com.example.echonet

import android.app.Application
import com.example.echonet.data.repository.MessageRepository
import com.example.echonet.di.AppModule
import com.example.echonet.di.AppModule_ProvideAudioRecorderFactory
import com.example.echonet.di.AppModule_ProvideEncryptionManagerFactory
import com.example.echonet.di.AppModule_ProvideFskDemodulatorFactory
import com.example.echonet.di.AppModule_ProvideFskModulatorFactory
import com.example.echonet.di.DatabaseModule
import com.example.echonet.ui.viewmodel.MessageViewModel_Factory
import dagger.internal.DoubleCheck

/**
 * Holds the app's object graph. No Dagger or Hilt processor runs over this code, so the singleton
 * component is built here by hand from the modules and their factories, one instance per
 * @Singleton.
 */
class EchoNetApplication : Application() {
    /**
     * Set only in onCreate. Application.onCreate runs before any activity is created, so
     * MainActivity can read it safely.
     */
    lateinit var messageViewModelFactory: MessageViewModel_Factory
        private set

    override fun onCreate() {
        super.onCreate()
        val database = DatabaseModule.provideDatabase(this)
        // The repository is created once and wraps the single DAO, so every view model the factory
        // makes sees the same message table.
        val repository = MessageRepository(DatabaseModule.provideMessageDao(database))
        val audioPlayer = AppModule.provideAudioPlayer()
        // DoubleCheck memoises each provider: the first get() creates the object and later calls
        // return that same object. The two lambdas return the repository and player built above.
        messageViewModelFactory = MessageViewModel_Factory.create(
            { repository },
            { audioPlayer },
            DoubleCheck.provider(AppModule_ProvideAudioRecorderFactory.create()),
            DoubleCheck.provider(AppModule_ProvideFskModulatorFactory.create()),
            DoubleCheck.provider(AppModule_ProvideFskDemodulatorFactory.create()),
            DoubleCheck.provider(AppModule_ProvideEncryptionManagerFactory.create())
        )
    }
}
