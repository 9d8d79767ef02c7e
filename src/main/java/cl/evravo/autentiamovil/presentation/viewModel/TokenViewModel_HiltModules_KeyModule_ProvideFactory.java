/*
 * Presents KeyModule's constant true as a Dagger Factory of Boolean, backed by one shared
 * instance.
 */
package cl.evravo.autentiamovil.presentation.viewModel;

import dagger.internal.Factory;

public final class TokenViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TokenViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the same instance every time; it is created on first use through the holder class.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TokenViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TokenViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TokenViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
