/*
 * Room row for one audit number and a flag telling whether it has been used.
 */
package cl.evravo.autentiamovil.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "audit_table")
data class AuditDbEntity(
    @PrimaryKey(autoGenerate = true)
    val idAuditoria: Int = 0,
    var numeroAuditoria: String? = null,
    var isUsed: Boolean = false
)
