/*
 * Exercises receipt storage and config storage against the shared app database and settings.
 * Receipts are saved, listed, updated and deleted through the repository's flow. The config is
 * written by one repository instance and read by another.
 */
package de.ixdara.fuelish.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun receiptsAreSavedListedNewestDateFirstUpdatedAndDeleted() = runBlocking(Dispatchers.IO) {
        // The database comes from a shared get call, so earlier tests may have left rows. Clearing
        // it makes the expected id list exact.
        FuelishDatabase.get(context).clearAllTables()
        val repository = ReceiptRepository(context)
        // Only the date and the created value vary. Save returns the new id that the list
        // assertions compare.
        fun receipt(date: String?, created: Long) = Receipt(0, date, "08:00:00", 1.8, 40.0, null, 72.0, null, created)
        val older = repository.save(receipt("01.02.2026", 1))
        val newer = repository.save(receipt("05.02.2026", 2))
        val sameDayLater = repository.save(receipt("05.02.2026", 3))
        val undated = repository.save(receipt(null, 4))
        // Newest date comes first. Two receipts on the same date are ordered by larger created
        // value first, and the receipt without a date sorts last.
        assertEquals(listOf(sameDayLater, newer, older, undated), repository.receipts.first().map { it.id })

        repository.update(repository.getById(older)!!.copy(totalPrice = 70.0))
        assertEquals(70.0, repository.getById(older)!!.totalPrice)
        repository.delete(repository.getById(newer)!!)
        assertNull(repository.getById(newer))
        assertEquals(listOf(sameDayLater, older, undated), repository.receipts.first().map { it.id })
    }

    @Test
    fun configIsSavedAndReadBack() = runBlocking {
        val repository = ConfigRepository(context)
        repository.save(AppConfig("http://receipts.local:8000", "secret"))
        // A fresh repository reads the values back, so they must come from storage and not from
        // the first instance's memory.
        assertEquals(AppConfig("http://receipts.local:8000", "secret"), ConfigRepository(context).config.first())
    }
}
