package de.ixdara.fuelish.ui

import android.app.Application
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.ixdara.fuelish.data.Receipt
import de.ixdara.fuelish.data.ReceiptRepository
import de.ixdara.fuelish.export.exportCsv
import de.ixdara.fuelish.export.exportOds
import de.ixdara.fuelish.log.AppLog
import java.io.File
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Writes all receipts to a file in the app's cache dir (exposed via FileProvider) and
 * passes its content URI to the caller so a share Intent can pick it up.
 */
class ExportViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ReceiptRepository(application)

    /** Writes all receipts as CSV and passes the resulting file URI to [onReady]. */
    fun exportCsv(onReady: (Uri) -> Unit) {
        export("fuelish-receipts.csv", { receipts, stream -> exportCsv(receipts, stream) }, onReady)
    }

    /** Writes all receipts as ODS and passes the resulting file URI to [onReady]. */
    fun exportOds(onReady: (Uri) -> Unit) {
        export("fuelish-receipts.ods", { receipts, stream -> exportOds(receipts, stream) }, onReady)
    }

    private fun export(
        fileName: String,
        write: (List<Receipt>, OutputStream) -> Unit,
        onReady: (Uri) -> Unit,
    ) {
        val application = getApplication<Application>()
        viewModelScope.launch {
            // Takes one snapshot of the receipts, so later changes don't affect a running export.
            val receipts = repository.receipts.first()
            val uri = withContext(Dispatchers.IO) {
                val exportDir = File(application.cacheDir, "exports").apply { mkdirs() }
                // The fixed name means each export overwrites the previous file of the same
                // format.
                val file = File(exportDir, fileName)
                file.outputStream().use { output -> write(receipts, output) }
                // The authority must match a declared FileProvider whose paths cover the exports
                // directory, otherwise getUriForFile throws IllegalArgumentException.
                FileProvider.getUriForFile(application, "${application.packageName}.fileprovider", file)
            }
            AppLog.log("Exported ${receipts.size} receipt(s) to $fileName")
            // Called back on the main thread, after the file is fully written and closed.
            onReady(uri)
        }
    }
}
