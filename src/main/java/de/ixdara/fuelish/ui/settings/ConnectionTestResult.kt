/*
 * Connection test progress or outcome for the settings form; the view model publishes null when
 * there is none.
 */
package de.ixdara.fuelish.ui.settings

sealed interface ConnectionTestResult {
    data object Testing : ConnectionTestResult
    data object Success : ConnectionTestResult
    /**
     * Carries the health check's failure message so the form can show it.
     */
    data class Failure(val message: String) : ConnectionTestResult
}
