/*
 * Keeps one process-wide Room database for receipts, built on the first call to get and shared
 * afterwards; callers reach receipts through receiptDao.
 */
package de.ixdara.fuelish.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [Receipt::class],
    version = 2,
)
internal abstract class FuelishDatabase : RoomDatabase() {
    abstract fun receiptDao(): ReceiptDao

    companion object {
        @Volatile
        private var instance: FuelishDatabase? = null

        fun get(context: Context): FuelishDatabase {
            // Returns without locking once the database is built; @Volatile makes the built
            // instance visible to every thread.
            instance?.let { return it }
            return synchronized(this) {
                // Checked again under the lock, so concurrent first calls build only one database.
                // A version change drops the tables instead of migrating, which loses stored
                // receipts.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    FuelishDatabase::class.java,
                    "fuelish.db",
                ).fallbackToDestructiveMigration(true)
                    .build()
                    .also { instance = it }
            }
        }
    }
}
