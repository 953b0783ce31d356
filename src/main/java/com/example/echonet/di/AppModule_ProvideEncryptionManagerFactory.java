/*
 * Hands out EncryptionManager by delegating to AppModule.INSTANCE and failing fast on a null
 * return. create() always yields the same factory, which lives in a nested holder.
 */
package com.example.echonet.di;

import com.example.echonet.core.crypto.EncryptionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideEncryptionManagerFactory implements Factory<EncryptionManager> {
  @Override
  public EncryptionManager get() {
    // The factory caches nothing. Whether repeated calls share one manager depends entirely on
    // what AppModule returns.
    return provideEncryptionManager();
  }

  public static AppModule_ProvideEncryptionManagerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EncryptionManager provideEncryptionManager() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideEncryptionManager());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideEncryptionManagerFactory INSTANCE = new AppModule_ProvideEncryptionManagerFactory();
  }
}
