/*
 * Dagger factory for FingerprintViewModel. It stores providers for the CheckFingerprintUseCase and
 * GetAvailableFingerprintsUseCase dependencies, and each get() resolves both and forwards them to
 * newInstance, which calls the view model constructor.
 */
package cl.evravo.autentiamovil.presentation.viewModel;

import cl.evravo.autentiamovil.usecase.CheckFingerprintUseCase;
import cl.evravo.autentiamovil.usecase.GetAvailableFingerprintsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FingerprintViewModel_Factory implements Factory<FingerprintViewModel> {
  private final Provider<CheckFingerprintUseCase> fingerprintUseCaseProvider;

  private final Provider<GetAvailableFingerprintsUseCase> getAvailableFingerprintsUseCaseProvider;

  public FingerprintViewModel_Factory(
      Provider<CheckFingerprintUseCase> fingerprintUseCaseProvider,
      Provider<GetAvailableFingerprintsUseCase> getAvailableFingerprintsUseCaseProvider) {
    this.fingerprintUseCaseProvider = fingerprintUseCaseProvider;
    this.getAvailableFingerprintsUseCaseProvider = getAvailableFingerprintsUseCaseProvider;
  }

  @Override
  public FingerprintViewModel get() {
    // The first argument fills the CheckFingerprintUseCase parameter and the second fills the
    // GetAvailableFingerprintsUseCase one; because the types differ, a swap fails to compile.
    return newInstance(fingerprintUseCaseProvider.get(), getAvailableFingerprintsUseCaseProvider.get());
  }

  public static FingerprintViewModel_Factory create(
      Provider<CheckFingerprintUseCase> fingerprintUseCaseProvider,
      Provider<GetAvailableFingerprintsUseCase> getAvailableFingerprintsUseCaseProvider) {
    return new FingerprintViewModel_Factory(fingerprintUseCaseProvider, getAvailableFingerprintsUseCaseProvider);
  }

  /**
   * Builds the view model from already-resolved use cases, so callers that already hold them can
   * skip the providers.
   */
  public static FingerprintViewModel newInstance(CheckFingerprintUseCase fingerprintUseCase,
      GetAvailableFingerprintsUseCase getAvailableFingerprintsUseCase) {
    return new FingerprintViewModel(fingerprintUseCase, getAvailableFingerprintsUseCase);
  }
}
