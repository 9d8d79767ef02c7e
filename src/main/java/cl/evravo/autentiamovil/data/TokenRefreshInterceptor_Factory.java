/*
 * Builds TokenRefreshInterceptor instances for Dagger from three providers: an OkHttpClient, a
 * PreferencesRepository and a TokenRepository. The constructor and create only keep the providers.
 * get() resolves each provider at call time and hands the values to newInstance, which calls the
 * TokenRefreshInterceptor constructor in the same order. As a result, every get() call yields a
 * new interceptor.
 */
package cl.evravo.autentiamovil.data;

import cl.evravo.autentiamovil.domain.repository.PreferencesRepository;
import cl.evravo.autentiamovil.domain.repository.TokenRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class TokenRefreshInterceptor_Factory implements Factory<TokenRefreshInterceptor> {
  private final Provider<OkHttpClient> authenticatorClientProvider;

  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  private final Provider<TokenRepository> tokenRepositoryProvider;

  public TokenRefreshInterceptor_Factory(
      Provider<OkHttpClient> authenticatorClientProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<TokenRepository> tokenRepositoryProvider) {
    this.authenticatorClientProvider = authenticatorClientProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.tokenRepositoryProvider = tokenRepositoryProvider;
  }

  @Override
  public TokenRefreshInterceptor get() {
    // Resolution happens on every call, so providers bound without a scope supply new dependencies
    // each time.
    return newInstance(
        authenticatorClientProvider.get(),
        preferencesRepositoryProvider.get(),
        tokenRepositoryProvider.get());
  }

  public static TokenRefreshInterceptor_Factory create(
      Provider<OkHttpClient> authenticatorClientProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<TokenRepository> tokenRepositoryProvider) {
    return new TokenRefreshInterceptor_Factory(
        authenticatorClientProvider, preferencesRepositoryProvider, tokenRepositoryProvider);
  }

  /**
   * Usable directly when the three dependencies are already at hand. The argument order matches
   * the interceptor's constructor.
   */
  public static TokenRefreshInterceptor newInstance(
      OkHttpClient authenticatorClient,
      PreferencesRepository preferencesRepository,
      TokenRepository tokenRepository) {
    return new TokenRefreshInterceptor(
        authenticatorClient, preferencesRepository, tokenRepository);
  }
}
