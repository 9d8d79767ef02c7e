/*
 * Dagger factory for TokenViewModel, which depends on GetTokenUseCase, the cached-token get and
 * delete use cases, and the preferences get and save use cases. The constructor stores one
 * provider per dependency, and get() resolves all five and passes them to newInstance, which calls
 * the view model constructor. create wraps the constructor for callers holding providers, while
 * newInstance serves callers that already hold the use cases.
 */
package cl.evravo.autentiamovil.presentation.viewModel;

import cl.evravo.autentiamovil.usecase.DeleteCachedTokenUseCase;
import cl.evravo.autentiamovil.usecase.GetCachedTokenUseCase;
import cl.evravo.autentiamovil.usecase.GetPreferencesUseCase;
import cl.evravo.autentiamovil.usecase.GetTokenUseCase;
import cl.evravo.autentiamovil.usecase.SavePreferencesUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenViewModel_Factory implements Factory<TokenViewModel> {
  /**
   * Each field holds a provider instead of a value, so resolution waits until get() and repeats on
   * every call.
   */
  private final Provider<GetTokenUseCase> getTokenUseCaseProvider;

  private final Provider<GetCachedTokenUseCase> getCachedTokenUseCaseProvider;

  private final Provider<DeleteCachedTokenUseCase> deleteCachedTokenUseCaseProvider;

  private final Provider<GetPreferencesUseCase> getPreferencesUseCaseProvider;

  private final Provider<SavePreferencesUseCase> savePreferencesUseCaseProvider;

  public TokenViewModel_Factory(Provider<GetTokenUseCase> getTokenUseCaseProvider,
      Provider<GetCachedTokenUseCase> getCachedTokenUseCaseProvider,
      Provider<DeleteCachedTokenUseCase> deleteCachedTokenUseCaseProvider,
      Provider<GetPreferencesUseCase> getPreferencesUseCaseProvider,
      Provider<SavePreferencesUseCase> savePreferencesUseCaseProvider) {
    this.getTokenUseCaseProvider = getTokenUseCaseProvider;
    this.getCachedTokenUseCaseProvider = getCachedTokenUseCaseProvider;
    this.deleteCachedTokenUseCaseProvider = deleteCachedTokenUseCaseProvider;
    this.getPreferencesUseCaseProvider = getPreferencesUseCaseProvider;
    this.savePreferencesUseCaseProvider = savePreferencesUseCaseProvider;
  }

  @Override
  public TokenViewModel get() {
    // Providers are queried left to right in field order. The argument positions must match the
    // newInstance parameters, though the distinct types turn a swap into a compile error.
    return newInstance(getTokenUseCaseProvider.get(), getCachedTokenUseCaseProvider.get(), deleteCachedTokenUseCaseProvider.get(), getPreferencesUseCaseProvider.get(), savePreferencesUseCaseProvider.get());
  }

  public static TokenViewModel_Factory create(Provider<GetTokenUseCase> getTokenUseCaseProvider,
      Provider<GetCachedTokenUseCase> getCachedTokenUseCaseProvider,
      Provider<DeleteCachedTokenUseCase> deleteCachedTokenUseCaseProvider,
      Provider<GetPreferencesUseCase> getPreferencesUseCaseProvider,
      Provider<SavePreferencesUseCase> savePreferencesUseCaseProvider) {
    return new TokenViewModel_Factory(getTokenUseCaseProvider, getCachedTokenUseCaseProvider, deleteCachedTokenUseCaseProvider, getPreferencesUseCaseProvider, savePreferencesUseCaseProvider);
  }

  /**
   * When a dependency is added or removed, keep this signature, get(), create and the constructor
   * in step.
   */
  public static TokenViewModel newInstance(GetTokenUseCase getTokenUseCase,
      GetCachedTokenUseCase getCachedTokenUseCase,
      DeleteCachedTokenUseCase deleteCachedTokenUseCase, GetPreferencesUseCase getPreferencesUseCase,
      SavePreferencesUseCase savePreferencesUseCase) {
    return new TokenViewModel(getTokenUseCase, getCachedTokenUseCase, deleteCachedTokenUseCase, getPreferencesUseCase, savePreferencesUseCase);
  }
}
