/*
 * Adds TokenViewModel to two Dagger map multibindings under its class key: BindsModule maps the
 * key to the view model as a ViewModel, and KeyModule maps it to the constant true.
 */
package cl.evravo.autentiamovil.presentation.viewModel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TokenViewModel_HiltModules {
  private TokenViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TokenViewModel.class)
    public abstract ViewModel binds(TokenViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TokenViewModel.class)
    public static boolean provide() {
      // The constant value carries no data; the entry's key is what counts.
      return true;
    }
  }
}
