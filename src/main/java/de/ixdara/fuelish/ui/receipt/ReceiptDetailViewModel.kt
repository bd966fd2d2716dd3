/*
 * Holds one receipt for the detail screen. init loads it by id, while update and delete write
 * through ReceiptRepository on viewModelScope. The two StateFlows report the outcome to the UI,
 * and every write also adds a line to AppLog.
 */
package de.ixdara.fuelish.ui.receipt

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.ixdara.fuelish.data.ExtractedReceiptDto
import de.ixdara.fuelish.data.Receipt
import de.ixdara.fuelish.data.ReceiptRepository
import de.ixdara.fuelish.log.AppLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Loads one stored receipt for the detail screen, and saves or deletes it. */
class ReceiptDetailViewModel(
    application: Application,
    receiptId: Long,
) : AndroidViewModel(application) {

    private val repository = ReceiptRepository(application)

    /** null until loaded, and for an id that isn't stored. */
    private val _receipt = MutableStateFlow<Receipt?>(null)
    val receipt: StateFlow<Receipt?> = _receipt.asStateFlow()

    /** Turns true once the receipt has been deleted. */
    private val _deleted = MutableStateFlow(false)
    val deleted: StateFlow<Boolean> = _deleted.asStateFlow()

    init {
        // Loading starts at construction; until it has finished, update and delete return without
        // doing anything.
        viewModelScope.launch { _receipt.value = repository.getById(receiptId) }
    }

    /** Stores the edited fields; id, photo and creation time stay those of the stored receipt. */
    fun update(edited: ExtractedReceiptDto) {
        val current = _receipt.value ?: return
        val updated = current.copy(
            date = edited.date,
            time = edited.time,
            pricePerLitre = edited.pricePerLitre,
            litres = edited.litres,
            discount = edited.discount,
            totalPrice = edited.totalPrice,
        )
        viewModelScope.launch {
            repository.update(updated)
            // The state changes only once the repository call has returned, so the screen shows
            // stored values.
            _receipt.value = updated
            AppLog.log("Updated receipt (date=${updated.date}, total=${updated.totalPrice})")
        }
    }

    fun delete() {
        val current = _receipt.value ?: return
        viewModelScope.launch {
            repository.delete(current)
            AppLog.log("Deleted receipt (date=${current.date}, total=${current.totalPrice})")
            // Set last, after the row is removed and the log line written.
            _deleted.value = true
        }
    }
}
