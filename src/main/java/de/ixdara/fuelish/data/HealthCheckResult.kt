/*
 * Two outcomes of a health check: reachable with a 2xx answer, or failed with a reason.
 */
package de.ixdara.fuelish.data

/** Outcome of [ApiClient.checkHealth]; a failure carries a message for the user. */
sealed interface HealthCheckResult {
    data object Ok : HealthCheckResult

    data class Failed(val message: String) : HealthCheckResult
}
