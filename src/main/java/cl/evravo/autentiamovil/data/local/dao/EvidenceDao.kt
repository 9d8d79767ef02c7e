/*
 * Room access to the evidence table. It reads, counts and deletes the rows for one rut, inserts a
 * single row, and can clear every row.
 */
package cl.evravo.autentiamovil.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cl.evravo.autentiamovil.data.local.entities.EvidenceDbEntity

@Dao
interface EvidenceDao {

    /**
     * The match is exact equality on rut, so rows with a null rut never appear here.
     */
    @Query("SELECT * FROM evidence_table WHERE rut = :rut")
    suspend fun getEvidencesByRut(rut: String): List<EvidenceDbEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvidence(evidenceDbEntity: EvidenceDbEntity)

    @Query("SELECT COUNT(*) FROM evidence_table WHERE rut = :rut")
    suspend fun getEvidencesCountByRut(rut: String): Int

    @Query("DELETE FROM evidence_table WHERE rut = :rut")
    suspend fun deleteEvidenceFromRut(rut: String)

    @Query("DELETE FROM evidence_table")
    suspend fun deleteAllAudits()
}
