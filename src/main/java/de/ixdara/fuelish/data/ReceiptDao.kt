/*
 * Room data-access interface for the receipts table: a live query of all rows plus suspending
 * lookup, insert, update and delete by entity.
 */
package de.ixdara.fuelish.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ReceiptDao {

    /**
     * Newest date first, with rows sharing a date ordered by newest creation time.
     */
    @Query("SELECT * FROM receipts ORDER BY date DESC, createdAtEpochMillis DESC")
    fun observeAll(): Flow<List<Receipt>>

    @Query("SELECT * FROM receipts WHERE id = :id")
    suspend fun getById(id: Long): Receipt?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(receipt: Receipt): Long

    @Update
    suspend fun update(receipt: Receipt)

    @Delete
    suspend fun delete(receipt: Receipt)
}
