/*
 * Models a polled job as a status string plus an extracted receipt and error message, both
 * defaulting to null when omitted from the serialized input.
 */
package de.ixdara.fuelish.data

import kotlinx.serialization.Serializable

@Serializable
data class JobStatusResponse(
    val status: String,
    val result: ExtractedReceiptDto? = null,
    val error: String? = null,
) {
    companion object {
        const val STATUS_QUEUED = "queued"
        const val STATUS_PREPROCESSING = "preprocessing"
        const val STATUS_OCR = "ocr"
        const val STATUS_EXTRACTING = "extracting"
        const val STATUS_DONE = "done"
        const val STATUS_ERROR = "error"
    }
}
