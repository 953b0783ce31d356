/*
 * Builds MessageViewModel from six dependencies held as Providers, so nothing is resolved until
 * get() runs. create() is called once with the providers, then get() runs for each ViewModel
 * request. get() pulls one value from each provider and passes them to newInstance(), the only
 * place the constructor is called.
 */
package com.example.echonet.ui.viewmodel;

import com.example.echonet.core.audio.AudioPlayer;
import com.example.echonet.core.audio.AudioRecorder;
import com.example.echonet.core.crypto.EncryptionManager;
import com.example.echonet.core.dsp.FskDemodulator;
import com.example.echonet.core.dsp.FskModulator;
import com.example.echonet.data.repository.MessageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageViewModel_Factory implements Factory<MessageViewModel> {
  /**
   * Providers are stored rather than values, so each get() receives whatever its provider yields
   * at that moment. None is checked for null here, so a null provider fails only when get() calls
   * it.
   */
  private final Provider<MessageRepository> repositoryProvider;

  private final Provider<AudioPlayer> audioPlayerProvider;

  private final Provider<AudioRecorder> audioRecorderProvider;

  private final Provider<FskModulator> fskModulatorProvider;

  private final Provider<FskDemodulator> fskDemodulatorProvider;

  private final Provider<EncryptionManager> encryptionManagerProvider;

  public MessageViewModel_Factory(Provider<MessageRepository> repositoryProvider,
      Provider<AudioPlayer> audioPlayerProvider,
      Provider<AudioRecorder> audioRecorderProvider,
      Provider<FskModulator> fskModulatorProvider,
      Provider<FskDemodulator> fskDemodulatorProvider,
      Provider<EncryptionManager> encryptionManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.audioPlayerProvider = audioPlayerProvider;
    this.audioRecorderProvider = audioRecorderProvider;
    this.fskModulatorProvider = fskModulatorProvider;
    this.fskDemodulatorProvider = fskDemodulatorProvider;
    this.encryptionManagerProvider = encryptionManagerProvider;
  }

  @Override
  public MessageViewModel get() {
    // Arguments evaluate left to right, so the repository provider is queried first and the
    // encryption provider last. Each call returns a new MessageViewModel.
    return newInstance(repositoryProvider.get(), audioPlayerProvider.get(), audioRecorderProvider.get(), fskModulatorProvider.get(), fskDemodulatorProvider.get(), encryptionManagerProvider.get());
  }

  public static MessageViewModel_Factory create(
      Provider<MessageRepository> repositoryProvider,
      Provider<AudioPlayer> audioPlayerProvider, Provider<AudioRecorder> audioRecorderProvider,
      Provider<FskModulator> fskModulatorProvider,
      Provider<FskDemodulator> fskDemodulatorProvider,
      Provider<EncryptionManager> encryptionManagerProvider) {
    // Unlike the module factories, which share one held instance, each call here returns a new
    // factory bound to the given providers.
    return new MessageViewModel_Factory(repositoryProvider, audioPlayerProvider, audioRecorderProvider, fskModulatorProvider, fskDemodulatorProvider, encryptionManagerProvider);
  }

  public static MessageViewModel newInstance(MessageRepository repository, AudioPlayer audioPlayer,
      AudioRecorder audioRecorder, FskModulator fskModulator, FskDemodulator fskDemodulator,
      EncryptionManager encryptionManager) {
    return new MessageViewModel(repository, audioPlayer, audioRecorder, fskModulator, fskDemodulator, encryptionManager);
  }
}
