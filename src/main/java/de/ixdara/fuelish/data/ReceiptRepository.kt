package de.ixdara.fuelish.data

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.Flow

class ReceiptRepository(context: Context) {

    private val dao = FuelishDatabase.get(context).receiptDao()
    private val api = ApiClient()

    /**
     * Room re-emits this Flow after every change to the receipts table.
     */
    val receipts: Flow<List<Receipt>> = dao.observeAll()

    suspend fun getById(id: Long): Receipt? = dao.getById(id)

    /**
     * Uploads imageFile for extraction. Returns the job id.
     */
    suspend fun submitImage(baseUrl: String, apiKey: String, imageFile: File): String =
        api.submitImage(baseUrl, apiKey, imageFile)

    /**
     * Fetches the status of the given job. Returns status + optional result.
     */
    suspend fun pollJob(baseUrl: String, apiKey: String, jobId: String): JobStatusResponse =
        api.getJobStatus(baseUrl, apiKey, jobId)

    /** Persist a receipt. Returns Room row id. */
    suspend fun save(receipt: Receipt): Long = dao.insert(receipt)

    /**
     * Room's update and delete match rows by primary key, so the receipt must carry its stored id.
     * An unmatched id changes nothing.
     */
    suspend fun update(receipt: Receipt) = dao.update(receipt)

    suspend fun delete(receipt: Receipt) = dao.delete(receipt)
}
