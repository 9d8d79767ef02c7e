/*
 * Exposes the KeyModule marker value through a Dagger Factory and reuses a single stateless
 * instance.
 */
package cl.evravo.autentiamovil.presentation.viewModel;

import dagger.internal.Factory;

public final class FingerprintReaderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FingerprintReaderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class is initialized on first access, so the instance is created once, when
    // create() is first called.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FingerprintReaderViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final FingerprintReaderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FingerprintReaderViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
