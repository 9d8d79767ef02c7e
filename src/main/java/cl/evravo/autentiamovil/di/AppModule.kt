/*
 * Wires the app's data and domain layers for Dagger as one-instance-per-component objects.
 * PreferencesRepositoryImpl is built from the application context. RepositoryModule exposes it as
 * PreferencesRepository, and that interface is fed back into the token, fingerprint, NEC and audit
 * repository implementations alongside EvravoWSService. The use cases never see those
 * implementation classes. They ask for the TokenRepository, PreferencesRepository or
 * FingerprintRepository interfaces, which resolve through the same bindings to the singletons
 * created here.
 */
package cl.evravo.autentiamovil.di

import android.content.Context

import cl.evravo.autentiamovil.data.local.dao.AuditDao
import cl.evravo.autentiamovil.data.remote.api.EvravoWSService
import cl.evravo.autentiamovil.data.repositoryImpl.AuditRepositoryImpl
import cl.evravo.autentiamovil.data.repositoryImpl.ConfigRepositoryImpl
import cl.evravo.autentiamovil.data.repositoryImpl.FingerprintRepositoryImpl
import cl.evravo.autentiamovil.data.repositoryImpl.NecRepositoryImpl
import cl.evravo.autentiamovil.data.repositoryImpl.PreferencesRepositoryImpl
import cl.evravo.autentiamovil.data.repositoryImpl.TokenRepositoryImpl
import cl.evravo.autentiamovil.domain.repository.FingerprintRepository
import cl.evravo.autentiamovil.domain.repository.PreferencesRepository
import cl.evravo.autentiamovil.domain.repository.TokenRepository
import cl.evravo.autentiamovil.usecase.CheckFingerprintUseCase
import cl.evravo.autentiamovil.usecase.DeleteCachedTokenUseCase
import cl.evravo.autentiamovil.usecase.DeletePreferencesUseCase
import cl.evravo.autentiamovil.usecase.GetAvailableFingerprintsUseCase
import cl.evravo.autentiamovil.usecase.GetCachedTokenUseCase
import cl.evravo.autentiamovil.usecase.GetPreferencesUseCase
import cl.evravo.autentiamovil.usecase.GetTokenUseCase
import cl.evravo.autentiamovil.usecase.SavePreferencesUseCase

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

@Module
class AppModule {

    @Provides
    @Singleton
    fun providePreferencesRepositoryImpl(@ApplicationContext context: Context): PreferencesRepositoryImpl {
        return PreferencesRepositoryImpl(context)
    }

    @Provides
    @Singleton
    fun provideTokenRepositoryImpl(
        evravoWSService: EvravoWSService,
        preferencesRepository: PreferencesRepository
    ): TokenRepositoryImpl {
        // Unlike the sibling repositories, this constructor takes the preferences repository first
        // and the service second. The two types differ, so swapping them fails at compile time
        // rather than at runtime.
        return TokenRepositoryImpl(preferencesRepository, evravoWSService)
    }


    @Provides
    @Singleton
    fun provideFingerprintRepositoryImpl(
        evravoWSService: EvravoWSService,
        preferencesRepository: PreferencesRepository
    ): FingerprintRepositoryImpl {
        return FingerprintRepositoryImpl(evravoWSService, preferencesRepository)
    }

    @Provides
    @Singleton
    fun provideNecRepositoryImpl(
        evravoWSService: EvravoWSService,
        preferencesRepository: PreferencesRepository
    ): NecRepositoryImpl {
        return NecRepositoryImpl(evravoWSService, preferencesRepository)
    }

    @Provides
    @Singleton
    fun provideAuditRepositoryImpl(
        evravoWSService: EvravoWSService,
        preferencesRepository: PreferencesRepository,
        auditDao: AuditDao
    ): AuditRepositoryImpl {
        // Besides the remote service and preferences, the audit repository also receives AuditDao,
        // the local database access object.
        return AuditRepositoryImpl(evravoWSService, preferencesRepository, auditDao)
    }

    @Provides
    @Singleton
    fun provideConfigRepositoryImpl(
        evravoWSService: EvravoWSService
    ): ConfigRepositoryImpl {
        // The config repository depends only on the remote service and does not read preferences.
        return ConfigRepositoryImpl(evravoWSService)
    }

    @Provides
    @Singleton
    fun provideGetTokenUseCase(repository: TokenRepository): GetTokenUseCase {
        return GetTokenUseCase(repository)
    }

    @Provides
    @Singleton
    fun deleteCachedTokenUseCase(repository: TokenRepository): DeleteCachedTokenUseCase {
        return DeleteCachedTokenUseCase(repository)
    }

    @Provides
    @Singleton
    fun getCachedTokenUseCase(repository: TokenRepository): GetCachedTokenUseCase {
        return GetCachedTokenUseCase(repository)
    }

    @Provides
    @Singleton
    fun provideGetPreferenceUseCase(repository: PreferencesRepository): GetPreferencesUseCase {
        return GetPreferencesUseCase(repository)
    }

    @Provides
    @Singleton
    fun provideSavePreferenceUseCase(repository: PreferencesRepository): SavePreferencesUseCase {
        return SavePreferencesUseCase(repository)
    }

    @Provides
    @Singleton
    fun provideDeletePreferenceUseCase(repository: PreferencesRepository): DeletePreferencesUseCase {
        return DeletePreferencesUseCase(repository)
    }

    @Provides
    @Singleton
    fun provideCheckFingerprintUseCase(fingerprintRepository: FingerprintRepository): CheckFingerprintUseCase {
        return CheckFingerprintUseCase(fingerprintRepository)
    }

    @Provides
    @Singleton
    fun provideGetAvailableFingerprintUseCase(fingerprintRepository: FingerprintRepository): GetAvailableFingerprintsUseCase {
        return GetAvailableFingerprintsUseCase(fingerprintRepository)
    }

}
