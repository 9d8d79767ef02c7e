package cl.evravo.autentiamovil.di

import cl.evravo.autentiamovil.data.TokenAuthenticator
import cl.evravo.autentiamovil.data.remote.api.EvravoWSService
import cl.evravo.autentiamovil.domain.repository.PreferencesRepository
import cl.evravo.autentiamovil.domain.repository.TokenEventPublisher

import com.androidnetworking.interceptors.HttpLoggingInterceptor

import dagger.Module
import dagger.Provides

import javax.inject.Named
import javax.inject.Singleton

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
object NetworkModule {

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC)
        return logging
    }

    @Provides
    @Named("AuthenticatorClient") // Logger + evitamos authenticator para evitar loop innecesario
    @Singleton
    fun provideAuthenticatorOkHttpClient(
        loggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()
    }


    /**
     * Every call through EvravoWSService uses the client without an authenticator, so a 401 here
     * reaches the caller instead of triggering a token refresh.
     */
    @Provides
    @Singleton
    fun provideTokenService(
        @Named("AuthenticatorClient") okHttpClient: OkHttpClient,
        preferencesRepository: PreferencesRepository
    ): EvravoWSService {

        return Retrofit.Builder()
            .baseUrl(preferencesRepository.getString(PreferencesRepository.URL_BASE, "https://mobile.service.example/ws/"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EvravoWSService::class.java)
    }


    /**
     * EvravoWSService and this authenticator's own client are both the one without an
     * authenticator. That keeps TokenAuthenticator from depending on itself. Building the service
     * on the unqualified client would create a dependency cycle that Dagger rejects.
     */
    @Provides
    @Singleton
    fun provideTokenAuthenticator(
        tokenService: EvravoWSService,
        preferencesRepository: PreferencesRepository,
        authEventPublisher: TokenEventPublisher,
        @Named("AuthenticatorClient") authenticatorClient: OkHttpClient
    ): TokenAuthenticator {
        return TokenAuthenticator(
             tokenService, preferencesRepository, authEventPublisher, authenticatorClient
        )
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(
        loggingInterceptor: HttpLoggingInterceptor,
        tokenAuthenticator: TokenAuthenticator
    ): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .authenticator(tokenAuthenticator)
            .build()

    }



    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, preferencesRepository: PreferencesRepository): Retrofit {
        // Retrofit rejects a base URL that does not end in "/". Keep it matching the one in
        // provideTokenService.
        return Retrofit.Builder()
            .baseUrl(preferencesRepository.getString(PreferencesRepository.URL_BASE, "https://mobile.service.example/ws/"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create()) //tomara el JSON y lo parsea
            .build() //creamos el objeto Retrofit con esas configuraciones recien construidas
    }
}
