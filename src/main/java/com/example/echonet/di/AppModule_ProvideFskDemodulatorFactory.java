/*
 * Produces FskDemodulator for injection by forwarding to AppModule and null-checking the result.
 * The single factory object is built only when create() first loads the holder class.
 */
package com.example.echonet.di;

import com.example.echonet.core.dsp.FskDemodulator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideFskDemodulatorFactory implements Factory<FskDemodulator> {
  @Override
  public FskDemodulator get() {
    return provideFskDemodulator();
  }

  public static AppModule_ProvideFskDemodulatorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FskDemodulator provideFskDemodulator() {
    // A null from AppModule ends here with NullPointerException rather than reaching whatever was
    // to receive the demodulator.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFskDemodulator());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideFskDemodulatorFactory INSTANCE = new AppModule_ProvideFskDemodulatorFactory();
  }
}
