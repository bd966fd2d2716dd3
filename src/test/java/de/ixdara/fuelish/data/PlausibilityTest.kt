/*
 * Checks that receipt totals are judged against price times litres minus discount, within five
 * cents. Any missing price, litres or total makes the verdict unknown.
 */
package de.ixdara.fuelish.data

import org.junit.Assert.assertEquals
import org.junit.Test

class PlausibilityTest {
    @Test
    fun totalMustMatchPriceTimesLitresLessDiscountWithinFiveCents() {
        // 1.80 × 40 − 2.00 = 70.00
        assertEquals(Plausibility.OK, checkPlausibility(1.80, 40.0, 2.0, 70.04))
        // 69.96 is 0.04 below 70.00, which is still within five cents.
        assertEquals(Plausibility.OK, checkPlausibility(1.80, 40.0, 2.0, 69.96))
        // 70.06 is 0.06 above 70.00, which is outside the tolerance.
        assertEquals(Plausibility.DUBIOUS, checkPlausibility(1.80, 40.0, 2.0, 70.06))
        assertEquals(Plausibility.DUBIOUS, checkPlausibility(1.80, 40.0, 2.0, 69.94))
        // A missing discount counts as zero.
        assertEquals(Plausibility.OK, checkPlausibility(1.80, 40.0, null, 72.0))
    }

    @Test
    fun missingPriceLitresOrTotalIsUnknown() {
        assertEquals(Plausibility.UNKNOWN, checkPlausibility(null, 40.0, 0.0, 72.0))
        assertEquals(Plausibility.UNKNOWN, checkPlausibility(1.80, null, 0.0, 72.0))
        assertEquals(Plausibility.UNKNOWN, checkPlausibility(1.80, 40.0, 0.0, null))
    }
}
