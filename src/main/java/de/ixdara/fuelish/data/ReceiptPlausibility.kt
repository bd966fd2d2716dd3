package de.ixdara.fuelish.data

import kotlin.math.abs

/** Cross-check tolerance in EUR. */
private const val TOLERANCE_EUR = 0.05

/**
 * On-device plausibility check: does price_per_litre × litres − discount ≈ total_price?
 * Returns UNKNOWN when any required field is missing.
 */
fun checkPlausibility(
    pricePerLitre: Double?,
    litres: Double?,
    discount: Double?,
    totalPrice: Double?,
): Plausibility {
    if (pricePerLitre == null || litres == null || totalPrice == null) {
        return Plausibility.UNKNOWN
    }
    // A missing discount counts as zero. Example: 1.80 × 40 − 2.00 = 70.00, so a total of 70.04 is
    // OK and 70.06 is DUBIOUS.
    val expected = pricePerLitre * litres - (discount ?: 0.0)
    return if (abs(expected - totalPrice) <= TOLERANCE_EUR) Plausibility.OK else Plausibility.DUBIOUS
}
