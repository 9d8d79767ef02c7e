/*
 * Dagger factory for PreferencesViewModel, which takes get, save and delete preferences use cases.
 * The constructor stores a provider for each, and get() resolves all three and passes them to
 * newInstance, which calls the view model constructor. The static create builds the factory from
 * providers, while newInstance builds the view model from resolved values.
 */
package cl.evravo.autentiamovil.presentation.viewModel;

import cl.evravo.autentiamovil.usecase.DeletePreferencesUseCase;
import cl.evravo.autentiamovil.usecase.GetPreferencesUseCase;
import cl.evravo.autentiamovil.usecase.SavePreferencesUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesViewModel_Factory implements Factory<PreferencesViewModel> {
  /**
   * Only the providers are stored, so no use case is resolved until get() runs.
   */
  private final Provider<GetPreferencesUseCase> getPreferencesUseCaseProvider;

  private final Provider<SavePreferencesUseCase> savePreferencesUseCaseProvider;

  private final Provider<DeletePreferencesUseCase> deletePreferencesUseCaseProvider;

  public PreferencesViewModel_Factory(
      Provider<GetPreferencesUseCase> getPreferencesUseCaseProvider,
      Provider<SavePreferencesUseCase> savePreferencesUseCaseProvider,
      Provider<DeletePreferencesUseCase> deletePreferencesUseCaseProvider) {
    this.getPreferencesUseCaseProvider = getPreferencesUseCaseProvider;
    this.savePreferencesUseCaseProvider = savePreferencesUseCaseProvider;
    this.deletePreferencesUseCaseProvider = deletePreferencesUseCaseProvider;
  }

  @Override
  public PreferencesViewModel get() {
    // Arguments evaluate left to right, so on each call the get, save and delete providers are
    // queried in that order, and a new view model is produced every time.
    return newInstance(getPreferencesUseCaseProvider.get(), savePreferencesUseCaseProvider.get(), deletePreferencesUseCaseProvider.get());
  }

  public static PreferencesViewModel_Factory create(
      Provider<GetPreferencesUseCase> getPreferencesUseCaseProvider,
      Provider<SavePreferencesUseCase> savePreferencesUseCaseProvider,
      Provider<DeletePreferencesUseCase> deletePreferencesUseCaseProvider) {
    return new PreferencesViewModel_Factory(getPreferencesUseCaseProvider, savePreferencesUseCaseProvider, deletePreferencesUseCaseProvider);
  }

  public static PreferencesViewModel newInstance(GetPreferencesUseCase getPreferencesUseCase,
      SavePreferencesUseCase savePreferencesUseCase,
      DeletePreferencesUseCase deletePreferencesUseCase) {
    return new PreferencesViewModel(getPreferencesUseCase, savePreferencesUseCase, deletePreferencesUseCase);
  }
}
