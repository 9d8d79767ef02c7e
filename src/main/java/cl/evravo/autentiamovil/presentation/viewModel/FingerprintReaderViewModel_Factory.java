/*
 * Dagger factory for FingerprintReaderViewModel, whose only dependency is an Android Context;
 * get() resolves the context provider and passes the result to newInstance, which calls the
 * constructor.
 */
package cl.evravo.autentiamovil.presentation.viewModel;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FingerprintReaderViewModel_Factory implements Factory<FingerprintReaderViewModel> {
  private final Provider<Context> contextProvider;

  public FingerprintReaderViewModel_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FingerprintReaderViewModel get() {
    // Builds a new view model on each call.
    return newInstance(contextProvider.get());
  }

  public static FingerprintReaderViewModel_Factory create(Provider<Context> contextProvider) {
    return new FingerprintReaderViewModel_Factory(contextProvider);
  }

  public static FingerprintReaderViewModel newInstance(Context context) {
    return new FingerprintReaderViewModel(context);
  }
}
