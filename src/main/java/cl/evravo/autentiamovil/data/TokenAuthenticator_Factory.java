/*
 * Builds TokenAuthenticator instances for Dagger from four providers: an EvravoWSService, a
 * PreferencesRepository, a TokenEventPublisher and an OkHttpClient. The constructor and the static
 * create only store the providers without resolving them. get() pulls one value from each provider
 * and passes them to newInstance, which calls the TokenAuthenticator constructor in that same
 * order. Each get() call therefore builds a new TokenAuthenticator, while whether its dependencies
 * are shared depends on how their providers are bound.
 */
package cl.evravo.autentiamovil.data;

import cl.evravo.autentiamovil.data.remote.api.EvravoWSService;
import cl.evravo.autentiamovil.domain.repository.PreferencesRepository;
import cl.evravo.autentiamovil.domain.repository.TokenEventPublisher;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class TokenAuthenticator_Factory implements Factory<TokenAuthenticator> {
  private final Provider<EvravoWSService> evravoWSServiceProvider;

  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  private final Provider<TokenEventPublisher> authEventPublisherProvider;

  /**
   * Provides the client passed to the authenticator as its fourth constructor argument.
   */
  private final Provider<OkHttpClient> authenticatorClientProvider;

  public TokenAuthenticator_Factory(
      Provider<EvravoWSService> evravoWSServiceProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<TokenEventPublisher> authEventPublisherProvider,
      Provider<OkHttpClient> authenticatorClientProvider) {
    this.evravoWSServiceProvider = evravoWSServiceProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.authEventPublisherProvider = authEventPublisherProvider;
    this.authenticatorClientProvider = authenticatorClientProvider;
  }

  @Override
  public TokenAuthenticator get() {
    // Providers are resolved at call time in argument order, so a provider that throws makes get()
    // fail before any TokenAuthenticator is built.
    return newInstance(
        evravoWSServiceProvider.get(),
        preferencesRepositoryProvider.get(),
        authEventPublisherProvider.get(),
        authenticatorClientProvider.get());
  }

  /**
   * Equivalent to calling the constructor, and it keeps the same provider order.
   */
  public static TokenAuthenticator_Factory create(
      Provider<EvravoWSService> evravoWSServiceProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<TokenEventPublisher> authEventPublisherProvider,
      Provider<OkHttpClient> authenticatorClientProvider) {
    return new TokenAuthenticator_Factory(
        evravoWSServiceProvider,
        preferencesRepositoryProvider,
        authEventPublisherProvider,
        authenticatorClientProvider);
  }

  /**
   * Static entry point that skips the providers, for callers that already hold the four
   * dependencies.
   */
  public static TokenAuthenticator newInstance(
      EvravoWSService evravoWSService,
      PreferencesRepository preferencesRepository,
      TokenEventPublisher authEventPublisher,
      OkHttpClient authenticatorClient) {
    return new TokenAuthenticator(
        evravoWSService, preferencesRepository, authEventPublisher, authenticatorClient);
  }
}
