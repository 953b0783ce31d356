/*
 * Hilt module installed in the singleton component that builds the audio player and recorder, the
 * FSK modulator and demodulator, and the encryption manager, each through its no-argument
 * constructor. Every provider is marked singleton, so one shared instance of each type serves all
 * injection sites for the life of the app component.
 */
package com.example.echonet.di

import com.example.echonet.core.audio.AudioPlayer
import com.example.echonet.core.audio.AudioRecorder
import com.example.echonet.core.crypto.EncryptionManager
import com.example.echonet.core.dsp.FskDemodulator
import com.example.echonet.core.dsp.FskModulator

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideAudioPlayer(): AudioPlayer = AudioPlayer()

    @Provides
    @Singleton
    fun provideAudioRecorder(): AudioRecorder = AudioRecorder()

    @Provides
    @Singleton
    fun provideFskModulator(): FskModulator = FskModulator()

    @Provides
    @Singleton
    fun provideFskDemodulator(): FskDemodulator = FskDemodulator()

    @Provides
    @Singleton
    fun provideEncryptionManager(): EncryptionManager = EncryptionManager()
}
