package de.ixdara.fuelish.data

/** Tri-state result of the on-device plausibility cross-check. */
enum class Plausibility {
    OK,
    DUBIOUS,
    /**
     * UNKNOWN means a required field was missing, so no comparison ran.
     */
    UNKNOWN,
}
