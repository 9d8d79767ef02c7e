/*
 * Registers FingerprintViewModel under its class key in two Dagger map multibindings: once as a
 * ViewModel bound to the concrete type, and once as a Boolean.
 */
package cl.evravo.autentiamovil.presentation.viewModel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FingerprintViewModel_HiltModules {
  private FingerprintViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FingerprintViewModel.class)
    public abstract ViewModel binds(FingerprintViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FingerprintViewModel.class)
    public static boolean provide() {
      // Always true: the map value is a constant marker, so only the key's presence matters.
      return true;
    }
  }
}
