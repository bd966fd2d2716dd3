package de.ixdara.fuelish.ui

/** Navigation destination routes. */
internal object Destinations {
    const val OVERVIEW = "overview"
    const val CAPTURE = "capture"
    const val RECEIPT_DETAIL = "receipt_detail/{receiptId}"

    const val SETTINGS = "settings"
    const val LOG = "log"

    /** The destinations shown as top-level drawer items (Overview, Settings, Log). */
    val DRAWER_DESTINATIONS = setOf(OVERVIEW, SETTINGS, LOG)

    /**
     * Must match the placeholder name inside RECEIPT_DETAIL.
     */
    const val RECEIPT_DETAIL_ARG = "receiptId"

    /**
     * Fills the RECEIPT_DETAIL pattern, for example 42 becomes "receipt_detail/42".
     */
    fun receiptDetail(id: Long) = "receipt_detail/$id"
}
