/*
 * Dagger factory for NecViewModel. The constructor keeps providers for the CheckNecUseCase and
 * GetNecStatusUseCase dependencies, and get() resolves both, in that order, and hands them to
 * newInstance, which calls the view model constructor.
 */
package cl.evravo.autentiamovil.presentation.viewModel;

import cl.evravo.autentiamovil.usecase.CheckNecUseCase;
import cl.evravo.autentiamovil.usecase.GetNecStatusUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NecViewModel_Factory implements Factory<NecViewModel> {
  private final Provider<CheckNecUseCase> checkNecUseCaseProvider;

  private final Provider<GetNecStatusUseCase> getNecStatusUseCaseProvider;

  public NecViewModel_Factory(Provider<CheckNecUseCase> checkNecUseCaseProvider,
      Provider<GetNecStatusUseCase> getNecStatusUseCaseProvider) {
    this.checkNecUseCaseProvider = checkNecUseCaseProvider;
    this.getNecStatusUseCaseProvider = getNecStatusUseCaseProvider;
  }

  @Override
  public NecViewModel get() {
    // Each call builds a separate NecViewModel; the providers decide whether the use cases inside
    // it are shared.
    return newInstance(checkNecUseCaseProvider.get(), getNecStatusUseCaseProvider.get());
  }

  public static NecViewModel_Factory create(Provider<CheckNecUseCase> checkNecUseCaseProvider,
      Provider<GetNecStatusUseCase> getNecStatusUseCaseProvider) {
    return new NecViewModel_Factory(checkNecUseCaseProvider, getNecStatusUseCaseProvider);
  }

  /**
   * Parameter order must mirror the NecViewModel constructor, since both arguments are passed
   * positionally.
   */
  public static NecViewModel newInstance(CheckNecUseCase checkNecUseCase,
      GetNecStatusUseCase getNecStatusUseCase) {
    return new NecViewModel(checkNecUseCase, getNecStatusUseCase);
  }
}
