/*
 * Serializable record of values read from a fuel receipt; each field defaults to null, so absent
 * keys still decode.
 */
package de.ixdara.fuelish.data

import kotlinx.serialization.Serializable

@Serializable
data class ExtractedReceiptDto(
    val date: String? = null,
    val time: String? = null,
    val pricePerLitre: Double? = null,
    val litres: Double? = null,
    val discount: Double? = null,
    val totalPrice: Double? = null,
)
