/*
 * Room database with the audit, evidence and token tables. It exposes one DAO per table, and Room
 * generates their implementations.
 */
package cl.evravo.autentiamovil.data.local.database

import androidx.room.Database
import androidx.room.RoomDatabase
import cl.evravo.autentiamovil.data.local.dao.AuditDao
import cl.evravo.autentiamovil.data.local.dao.EvidenceDao
import cl.evravo.autentiamovil.data.local.dao.TokenDao
import cl.evravo.autentiamovil.data.local.entities.AuditDbEntity
import cl.evravo.autentiamovil.data.local.entities.EvidenceDbEntity
import cl.evravo.autentiamovil.data.local.entities.TokenDbEntity

/**
 * Raise the version whenever any entity's schema changes, because Room refuses to open an existing
 * database whose schema no longer matches.
 */
@Database(entities = [ AuditDbEntity::class, EvidenceDbEntity::class, TokenDbEntity::class], version = 4)
abstract class AppDatabase : RoomDatabase() {
    abstract fun auditDao(): AuditDao
    abstract fun evidenceDao(): EvidenceDao
    abstract fun tokenDao(): TokenDao
}
