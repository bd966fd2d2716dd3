/*
 * Serializable holder for the single jobId string that kotlinx.serialization decodes.
 */
package de.ixdara.fuelish.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateJobResponse(val jobId: String)
