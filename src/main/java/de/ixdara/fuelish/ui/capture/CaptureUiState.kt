/*
 * Models the capture screen as exactly one state at a time: idle, uploading, processing a named
 * stage, editing an extracted draft, or showing an error.
 */
package de.ixdara.fuelish.ui.capture

import android.net.Uri

import de.ixdara.fuelish.data.ExtractedReceiptDto

/** UI state of the receipt-capture flow. */
sealed interface CaptureUiState {
    data object Idle : CaptureUiState

    data object Uploading : CaptureUiState

    data class Processing(val stage: String) : CaptureUiState

    data class Editing(val draft: ExtractedReceiptDto, val imageUri: Uri?) : CaptureUiState

    data class Error(val message: String) : CaptureUiState
}
