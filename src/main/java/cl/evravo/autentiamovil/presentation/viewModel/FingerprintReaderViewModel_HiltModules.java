/*
 * Adds FingerprintReaderViewModel to two Dagger map multibindings under the same class key: the
 * view model itself is bound as a ViewModel, and a Boolean marker sits beside it.
 */
package cl.evravo.autentiamovil.presentation.viewModel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FingerprintReaderViewModel_HiltModules {
  private FingerprintReaderViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FingerprintReaderViewModel.class)
    public abstract ViewModel binds(FingerprintReaderViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FingerprintReaderViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
