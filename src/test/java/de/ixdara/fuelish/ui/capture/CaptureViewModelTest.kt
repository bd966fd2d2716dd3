/*
 * Runs the capture view model against a local fake extraction server, following its state from
 * upload through processing to editing or error. Each test writes a small photo file, configures
 * the server URL and key, and clears the database. It then calls submit and drives the main
 * looper's clock until a final state appears. The first test also saves the reviewed draft and
 * checks the stored receipt. The second walks through the failure cases and the reset.
 */
package de.ixdara.fuelish.ui.capture

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.ixdara.fuelish.FakeExtractionServer
import de.ixdara.fuelish.data.AppConfig
import de.ixdara.fuelish.data.ConfigRepository
import de.ixdara.fuelish.data.ExtractedReceiptDto
import de.ixdara.fuelish.data.FuelishDatabase
import de.ixdara.fuelish.data.ReceiptRepository
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class CaptureViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Two known bytes, so the upload can be compared byte for byte. The file URI is what the saved
     * receipt must keep as its image URI.
     */
    private val photo = File(app.filesDir, "capture.jpg").apply { writeBytes(byteArrayOf(7, 7)) }
    private val photoUri = Uri.fromFile(photo)

    /**
     * Also clears all tables, so the first receipt the flow emits is the one saved in this test.
     */
    private fun configure(url: String, apiKey: String) = runBlocking(Dispatchers.IO) {
        FuelishDatabase.get(app).clearAllTables()
        ConfigRepository(app).save(AppConfig(url, apiKey))
    }

    /** Runs the main looper, its clock included, until the state is neither Uploading nor Processing. */
    private fun CaptureViewModel.awaitResult(seen: MutableList<CaptureUiState>): CaptureUiState {
        // Up to 400 rounds of 500 ms of looper time plus 25 ms of real sleep. The sleep lets work
        // on background threads, such as HTTP calls, move on between rounds.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            val state = uiState.value
            // Records a state only when it differs from the last one, so each stage is listed
            // once.
            if (seen.lastOrNull() != state) seen += state
            if (state is CaptureUiState.Editing || state is CaptureUiState.Error) return state
            Thread.sleep(25)
        }
        error("capture did not finish: $seen")
    }

    @Test
    fun photoIsExtractedReviewedAndSaved() {
        FakeExtractionServer("key", FakeExtractionServer.DONE).use { server ->
            configure(server.url, "key")
            val viewModel = CaptureViewModel(app)
            val seen = mutableListOf<CaptureUiState>()
            viewModel.submit(photo, photoUri)
            val editing = viewModel.awaitResult(seen) as CaptureUiState.Editing
            // The distinct processing stages seen must equal the server's stages in order.
            assertEquals(FakeExtractionServer.STAGES, seen.filterIsInstance<CaptureUiState.Processing>().map { it.stage })
            assertEquals(ExtractedReceiptDto("14.12.2026", "08:15:00", 1.799, 40.12, 2.0, 70.18), editing.draft)
            assertEquals(byteArrayOf(7, 7).toList(), server.uploads.single().toList())

            var saved = false
            // Changes the total before saving, so the stored receipt shows that the edited draft
            // was saved and not the extracted one.
            viewModel.save(editing.draft.copy(totalPrice = 70.2)) { saved = true }
            // Blocks until the repository emits a non-empty list and takes its single receipt.
            val receipt = runBlocking { ReceiptRepository(app).receipts.first { it.isNotEmpty() }.single() }
            // Runs the main looper so the completion callback and the reset to Idle are processed
            // before the checks.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(true, saved)
            assertEquals(CaptureUiState.Idle, viewModel.uiState.value)
            assertEquals(70.2, receipt.totalPrice)
            assertEquals(photoUri.toString(), receipt.imageUri)
        }
    }

    @Test
    fun noUrlAWrongKeyOrAFailedJobEndInErrorAndRetryStartsOver() {
        // This server finishes every job with an error status, so a correct key ends in the
        // server's error text.
        FakeExtractionServer("key", """{"status":"error","error":"no readable text"}""").use { server ->
            configure("", "")
            val viewModel = CaptureViewModel(app)
            viewModel.submit(photo, photoUri)
            assertEquals(CaptureUiState.Error("Set the server URL in Settings first"), viewModel.awaitResult(mutableListOf()))

            configure(server.url, "wrong")
            viewModel.submit(photo, photoUri)
            assertEquals(CaptureUiState.Error("HTTP 401: invalid API key"), viewModel.awaitResult(mutableListOf()))
            // Reset returns the model to Idle after an error.
            viewModel.reset()
            assertEquals(CaptureUiState.Idle, viewModel.uiState.value)

            configure(server.url, "key")
            viewModel.submit(photo, photoUri)
            // The same view model can submit again after errors, and the job's error text becomes
            // the error message.
            assertEquals(CaptureUiState.Error("no readable text"), viewModel.awaitResult(mutableListOf()))
        }
    }
}
