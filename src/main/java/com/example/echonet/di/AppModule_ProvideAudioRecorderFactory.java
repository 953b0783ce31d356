/*
 * Supplies AudioRecorder to the dependency graph by calling AppModule's provider and rejecting a
 * null result. Every caller shares one factory object, which is created lazily by a holder class.
 */
package com.example.echonet.di;

import com.example.echonet.core.audio.AudioRecorder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAudioRecorderFactory implements Factory<AudioRecorder> {
  @Override
  public AudioRecorder get() {
    return provideAudioRecorder();
  }

  public static AppModule_ProvideAudioRecorderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AudioRecorder provideAudioRecorder() {
    // Throws NullPointerException if AppModule hands back null. The factory keeps no instance of
    // its own, so each call asks AppModule again.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAudioRecorder());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideAudioRecorderFactory INSTANCE = new AppModule_ProvideAudioRecorderFactory();
  }
}
