/*
 * Room row for a token. timestamp defaults to creation time in epoch milliseconds and decides
 * which row getToken returns.
 */
package cl.evravo.autentiamovil.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "token_table")
data class TokenDbEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val token: String,
    val expires: Long,
    val timestamp: Long = System.currentTimeMillis()
)
