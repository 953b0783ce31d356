package com.example.echonet.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MessageViewModel_HiltModules {
  private MessageViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts MessageViewModel into the ViewModel map, keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MessageViewModel.class)
    public abstract ViewModel binds(MessageViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the same class key to a boolean map; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MessageViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
