/*
 * Builds AuditViewModel instances for Dagger. The constructor stores one Provider per dependency,
 * and each get() call pulls a value from every provider and hands them to newInstance, which calls
 * the view model constructor. Whether those values are shared between view models depends on how
 * each provider is scoped, not on this class. The static create and newInstance methods let wiring
 * code build either the factory or the view model directly.
 */
package cl.evravo.autentiamovil.presentation.viewModel;

import cl.evravo.autentiamovil.domain.repository.PreferencesRepository;
import cl.evravo.autentiamovil.usecase.CreateAuditUseCase;
import cl.evravo.autentiamovil.usecase.GetAuditInfoUseCase;
import cl.evravo.autentiamovil.usecase.GetOfflineAuditUseCase;
import cl.evravo.autentiamovil.usecase.UpdateAuditUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuditViewModel_Factory implements Factory<AuditViewModel> {
  /**
   * Providers are held instead of their values, so nothing is resolved until get() runs.
   */
  private final Provider<GetAuditInfoUseCase> getAuditInfoUseCaseProvider;

  private final Provider<GetOfflineAuditUseCase> getOfflineAuditUseCaseProvider;

  private final Provider<UpdateAuditUseCase> updateAuditUseCaseProvider;

  private final Provider<CreateAuditUseCase> createAuditUseCaseProvider;

  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  public AuditViewModel_Factory(Provider<GetAuditInfoUseCase> getAuditInfoUseCaseProvider,
      Provider<GetOfflineAuditUseCase> getOfflineAuditUseCaseProvider,
      Provider<UpdateAuditUseCase> updateAuditUseCaseProvider,
      Provider<CreateAuditUseCase> createAuditUseCaseProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider) {
    this.getAuditInfoUseCaseProvider = getAuditInfoUseCaseProvider;
    this.getOfflineAuditUseCaseProvider = getOfflineAuditUseCaseProvider;
    this.updateAuditUseCaseProvider = updateAuditUseCaseProvider;
    this.createAuditUseCaseProvider = createAuditUseCaseProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
  }

  @Override
  public AuditViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in this order. The
    // order must match the newInstance parameters, which in turn match the AuditViewModel
    // constructor.
    return newInstance(getAuditInfoUseCaseProvider.get(), getOfflineAuditUseCaseProvider.get(), updateAuditUseCaseProvider.get(), createAuditUseCaseProvider.get(), preferencesRepositoryProvider.get());
  }

  public static AuditViewModel_Factory create(
      Provider<GetAuditInfoUseCase> getAuditInfoUseCaseProvider,
      Provider<GetOfflineAuditUseCase> getOfflineAuditUseCaseProvider,
      Provider<UpdateAuditUseCase> updateAuditUseCaseProvider,
      Provider<CreateAuditUseCase> createAuditUseCaseProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider) {
    return new AuditViewModel_Factory(getAuditInfoUseCaseProvider, getOfflineAuditUseCaseProvider, updateAuditUseCaseProvider, createAuditUseCaseProvider, preferencesRepositoryProvider);
  }

  /**
   * Takes ready-made dependencies and bypasses the providers. Adding a constructor parameter means
   * updating this method, get(), the fields and create together.
   */
  public static AuditViewModel newInstance(GetAuditInfoUseCase getAuditInfoUseCase,
      GetOfflineAuditUseCase getOfflineAuditUseCase, UpdateAuditUseCase updateAuditUseCase,
      CreateAuditUseCase createAuditUseCase, PreferencesRepository preferencesRepository) {
    return new AuditViewModel(getAuditInfoUseCase, getOfflineAuditUseCase, updateAuditUseCase, createAuditUseCase, preferencesRepository);
  }
}
