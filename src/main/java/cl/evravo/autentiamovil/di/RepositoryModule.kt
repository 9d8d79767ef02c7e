/*
 * Tells Dagger which concrete class stands behind each domain repository interface. The methods
 * are abstract @Binds declarations, so this module creates no objects. Each one only aliases an
 * interface to an implementation that AppModule's @Provides methods construct, and every
 * constructor argument comes from there.
 */
package cl.evravo.autentiamovil.di

import cl.evravo.autentiamovil.data.repositoryImpl.AuditRepositoryImpl
import cl.evravo.autentiamovil.data.repositoryImpl.ConfigRepositoryImpl
import cl.evravo.autentiamovil.data.repositoryImpl.FingerprintRepositoryImpl
import cl.evravo.autentiamovil.data.repositoryImpl.NecRepositoryImpl
import cl.evravo.autentiamovil.data.repositoryImpl.PreferencesRepositoryImpl
import cl.evravo.autentiamovil.data.repositoryImpl.TokenRepositoryImpl
import cl.evravo.autentiamovil.domain.repository.AuditRepository
import cl.evravo.autentiamovil.domain.repository.ConfigRepository
import cl.evravo.autentiamovil.domain.repository.FingerprintRepository
import cl.evravo.autentiamovil.domain.repository.NecRepository
import cl.evravo.autentiamovil.domain.repository.PreferencesRepository
import cl.evravo.autentiamovil.domain.repository.TokenRepository

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
abstract class RepositoryModule {
    @Binds
    @Singleton
    abstract fun bindTokenRepository(
        impl: TokenRepositoryImpl
    ): TokenRepository


    @Binds
    @Singleton
    abstract fun bindFingerprintRepository(
        impl: FingerprintRepositoryImpl
    ): FingerprintRepository

    @Binds
    @Singleton
    abstract fun bindNecRepository(
        impl: NecRepositoryImpl
    ): NecRepository

    @Binds
    @Singleton
    abstract fun bindAuditRepository(
        impl: AuditRepositoryImpl
    ): AuditRepository

    @Binds
    @Singleton
    abstract fun bindConfigRepository(
        impl: ConfigRepositoryImpl
    ): ConfigRepository

    /**
     * The other repository providers in AppModule depend on this binding, so removing it leaves
     * those providers without a PreferencesRepository.
     */
    @Binds
    @Singleton
    abstract fun bindPreferencesRepository(
        impl: PreferencesRepositoryImpl
    ): PreferencesRepository
}
