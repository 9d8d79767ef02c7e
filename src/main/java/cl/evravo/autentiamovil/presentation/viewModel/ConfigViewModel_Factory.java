/*
 * Dagger factory for ConfigViewModel: it keeps one provider for its single dependency and, on each
 * get(), resolves it and passes the result to newInstance, which calls the constructor.
 */
package cl.evravo.autentiamovil.presentation.viewModel;

import cl.evravo.autentiamovil.usecase.GetInstitInfoUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigViewModel_Factory implements Factory<ConfigViewModel> {
  private final Provider<GetInstitInfoUseCase> getInstitInfoUseCaseProvider;

  public ConfigViewModel_Factory(Provider<GetInstitInfoUseCase> getInstitInfoUseCaseProvider) {
    this.getInstitInfoUseCaseProvider = getInstitInfoUseCaseProvider;
  }

  @Override
  public ConfigViewModel get() {
    // Resolves the provider on every call, so each get() yields a new ConfigViewModel.
    return newInstance(getInstitInfoUseCaseProvider.get());
  }

  public static ConfigViewModel_Factory create(
      Provider<GetInstitInfoUseCase> getInstitInfoUseCaseProvider) {
    return new ConfigViewModel_Factory(getInstitInfoUseCaseProvider);
  }

  public static ConfigViewModel newInstance(GetInstitInfoUseCase getInstitInfoUseCase) {
    return new ConfigViewModel(getInstitInfoUseCase);
  }
}
