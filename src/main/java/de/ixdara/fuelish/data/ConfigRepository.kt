/*
 * Stores the server URL and API key in a Preferences DataStore and exposes them as a Flow of
 * AppConfig. Collectors of config get a new value after each committed save, and unset keys read
 * as empty strings.
 */
package de.ixdara.fuelish.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.configDataStore by preferencesDataStore(name = "fuelish_config")

class ConfigRepository(private val context: Context) {

    val config: Flow<AppConfig> = context.configDataStore.data.map { prefs ->
        AppConfig(
            serverUrl = prefs[Keys.SERVER_URL] ?: "",
            apiKey = prefs[Keys.API_KEY] ?: "",
        )
    }

    suspend fun save(config: AppConfig) {
        // edit applies both writes in one transaction, so collectors never see a new URL paired
        // with an old key.
        context.configDataStore.edit { prefs ->
            prefs[Keys.SERVER_URL] = config.serverUrl
            prefs[Keys.API_KEY] = config.apiKey
        }
    }

    private object Keys {
        val SERVER_URL = stringPreferencesKey("server_url")
        val API_KEY = stringPreferencesKey("api_key")
    }
}
