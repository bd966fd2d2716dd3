package de.ixdara.fuelish.data

/** Connection settings for the extraction server; blank until the user saves them in Settings. */
data class AppConfig(
    val serverUrl: String = "",
    val apiKey: String = "",
)
