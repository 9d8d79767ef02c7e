/*
 * Room access to the audit table: it reads all rows or their count, inserts one row or a batch,
 * and clears the table.
 */
package cl.evravo.autentiamovil.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cl.evravo.autentiamovil.data.local.entities.AuditDbEntity

@Dao
interface AuditDao {

    @Query("SELECT * FROM audit_table")
    suspend fun getAllAudit(): List<AuditDbEntity>

    /**
     * With REPLACE, inserting a row whose idAuditoria already exists overwrites that row instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAudit(auditDbEntity: AuditDbEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAllReplace(audits: List<AuditDbEntity>)

    @Query("SELECT COUNT(*) FROM audit_table")
    suspend fun getAuditsCount(): Int

    @Query("DELETE FROM audit_table")
    suspend fun deleteAllAudits()

}
