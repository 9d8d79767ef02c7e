/*
 * Room row holding one verification's evidence for a rut: JSON data, audit string, type, raw byte
 * payloads and text fields. The id is auto-assigned when idVerification is 0.
 */
package cl.evravo.autentiamovil.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "evidence_table")
data class EvidenceDbEntity(
    @PrimaryKey(autoGenerate = true)
    val idVerification: Int = 0,
    var jsonData: String? = null,
    var audit: String? = null,
    var rut: String? = null,
    var type: String? = null,
    var fingerprint: ByteArray?,
    var attachments: ByteArray?,
    var fingerprintBmp: ByteArray?,
    var createDate: String? = null,
    var firma: String? = null,
    var retrato: String? = null,
    var dedo: String? = null
)
