/*
 * Drives one receipt from photo to saved record. submit reads the config and uploads the file,
 * then pollUntilDone moves uiState from Uploading through Processing to Editing or Error. The
 * photo Uri waits in pendingImageUri so that both the Editing state and save can use it. save and
 * reset clear it and return to Idle.
 */
package de.ixdara.fuelish.ui.capture

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import de.ixdara.fuelish.data.ConfigRepository
import de.ixdara.fuelish.data.ExtractedReceiptDto
import de.ixdara.fuelish.data.JobStatusResponse
import de.ixdara.fuelish.data.Receipt
import de.ixdara.fuelish.data.ReceiptRepository
import de.ixdara.fuelish.log.AppLog

import java.io.File

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Wait between status requests while a job is still running; a six-second job is polled about five
 * times.
 */
private const val POLL_INTERVAL_MILLIS = 1_500L

/**
 * Holds the receipt-capture flow state. Uploads a photo to the configured server, polls the
 * job until it finishes, lets the user review/edit the extracted fields, and saves the
 * confirmed receipt.
 */
class CaptureViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ReceiptRepository(application)
    private val configRepository = ConfigRepository(application)

    private val _uiState = MutableStateFlow<CaptureUiState>(CaptureUiState.Idle)
    val uiState: StateFlow<CaptureUiState> = _uiState.asStateFlow()

    /**
     * Set in submit before the coroutine starts, and read later by pollUntilDone and save.
     */
    private var pendingImageUri: Uri? = null

    /**
     * Any exception from reading the config, uploading or polling ends the flow in Error with the
     * exception's message.
     */
    fun submit(imageFile: File, imageUri: Uri) {
        pendingImageUri = imageUri
        viewModelScope.launch {
            _uiState.value = CaptureUiState.Uploading
            try {
                val config = configRepository.config.first()
                // A blank server URL stops the flow before any upload is attempted.
                if (config.serverUrl.isBlank()) {
                    _uiState.value = CaptureUiState.Error("Set the server URL in Settings first")
                    return@launch
                }
                val jobId = repository.submitImage(config.serverUrl, config.apiKey, imageFile)
                pollUntilDone(config.serverUrl, config.apiKey, jobId)
            } catch (e: Exception) {
                _uiState.value = CaptureUiState.Error(e.message ?: "unknown error")
            }
        }
    }

    /**
     * Returns only on a done or error status; any other status is shown as a Processing stage and
     * followed by a delay.
     */
    private suspend fun pollUntilDone(baseUrl: String, apiKey: String, jobId: String) {
        var lastStage: String? = null
        while (true) {
            val status = repository.pollJob(baseUrl, apiKey, jobId)
            when (status.status) {
                JobStatusResponse.STATUS_DONE -> {
                    AppLog.log("Job $jobId done")
                    // A finished job with no result still opens the editor, using an empty
                    // ExtractedReceiptDto as the draft.
                    _uiState.value = CaptureUiState.Editing(
                        draft = status.result ?: ExtractedReceiptDto(),
                        imageUri = pendingImageUri,
                    )
                    return
                }
                JobStatusResponse.STATUS_ERROR -> {
                    AppLog.log("Job $jobId failed: ${status.error}")
                    _uiState.value = CaptureUiState.Error(status.error ?: "processing failed")
                    return
                }
                else -> {
                    // Logs a stage only when it changes, so repeated polls in one stage produce
                    // one log line, while uiState is still set on every poll.
                    if (status.status != lastStage) {
                        AppLog.log("Job $jobId: ${status.status}")
                        lastStage = status.status
                    }
                    _uiState.value = CaptureUiState.Processing(status.status)
                    delay(POLL_INTERVAL_MILLIS)
                }
            }
        }
    }

    /**
     * Persists the user-confirmed receipt and resets the flow. [onSaved] runs after the
     * receipt has been saved.
     */
    fun save(draft: ExtractedReceiptDto, onSaved: () -> Unit) {
        // The image reference is cleared, the state is reset and onSaved runs only after
        // repository.save returns.
        viewModelScope.launch {
            val receipt = Receipt(
                date = draft.date,
                time = draft.time,
                pricePerLitre = draft.pricePerLitre,
                litres = draft.litres,
                discount = draft.discount,
                totalPrice = draft.totalPrice,
                imageUri = pendingImageUri?.toString(),
                createdAtEpochMillis = System.currentTimeMillis(),
            )
            repository.save(receipt)
            AppLog.log("Saved receipt (date=${draft.date}, total=${draft.totalPrice})")
            pendingImageUri = null
            _uiState.value = CaptureUiState.Idle
            onSaved()
        }
    }

    /** Discards the current result so the user can capture the next receipt. */
    fun reset() {
        // With the image reference cleared, a save made without a new submit stores no imageUri.
        pendingImageUri = null
        _uiState.value = CaptureUiState.Idle
    }
}
