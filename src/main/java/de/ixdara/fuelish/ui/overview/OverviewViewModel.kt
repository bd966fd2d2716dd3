/*
 * Exposes the stored receipts to the overview screen and deletes single receipts in the view
 * model's scope, writing a log line once the repository call returns.
 */
package de.ixdara.fuelish.ui.overview

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.ixdara.fuelish.data.Receipt
import de.ixdara.fuelish.data.ReceiptRepository
import de.ixdara.fuelish.log.AppLog
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class OverviewViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = ReceiptRepository(application)

    /**
     * Starts as an empty list; the repository flow keeps running for five seconds after the last
     * collector stops, so a brief gap such as a rotation does not restart it.
     */
    val receipts: StateFlow<List<Receipt>> = repository.receipts
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun delete(receipt: Receipt) {
        viewModelScope.launch {
            repository.delete(receipt)
            AppLog.log("Deleted receipt (date=${receipt.date}, total=${receipt.totalPrice})")
        }
    }
}
