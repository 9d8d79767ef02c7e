/*
 * Stores tokens and reads back only the newest by timestamp. deleteToken removes all rows.
 */
package cl.evravo.autentiamovil.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cl.evravo.autentiamovil.data.local.entities.TokenDbEntity

@Dao
interface TokenDao {
    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM token_table ORDER BY timestamp DESC LIMIT 1")
    suspend fun getToken(): TokenDbEntity?

    @Query("DELETE FROM token_table")
    suspend fun deleteToken()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertToken(token: TokenDbEntity)

}
