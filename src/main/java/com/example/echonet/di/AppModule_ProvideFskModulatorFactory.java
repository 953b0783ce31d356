/*
 * Provides FskModulator by delegating to AppModule.INSTANCE, with a null check on the value. The
 * factory is a shared singleton held in a lazily loaded inner class.
 */
package com.example.echonet.di;

import com.example.echonet.core.dsp.FskModulator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideFskModulatorFactory implements Factory<FskModulator> {
  @Override
  public FskModulator get() {
    return provideFskModulator();
  }

  public static AppModule_ProvideFskModulatorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FskModulator provideFskModulator() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFskModulator());
  }

  /**
   * The JVM initializes this class only on its first use in create(). Only that one factory
   * instance is ever made.
   */
  private static final class InstanceHolder {
    private static final AppModule_ProvideFskModulatorFactory INSTANCE = new AppModule_ProvideFskModulatorFactory();
  }
}
