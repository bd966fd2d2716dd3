package de.ixdara.fuelish.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.ixdara.fuelish.R
import de.ixdara.fuelish.data.ApiClient
import de.ixdara.fuelish.data.AppConfig
import de.ixdara.fuelish.data.ConfigRepository
import de.ixdara.fuelish.data.HealthCheckResult
import de.ixdara.fuelish.log.AppLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Loads the saved configuration once, holds a draft of it while the user edits
 * the settings form, and persists the draft when the user taps save. Also
 * backs the "Test connection" action with a single health probe against the
 * draft URL.
 */
class ConfigViewModel(application: Application) : AndroidViewModel(application) {

    private val configRepository = ConfigRepository(application)
    private val api = ApiClient()

    private val _config = MutableStateFlow(AppConfig())
    val config: StateFlow<AppConfig> = _config.asStateFlow()

    // The last value actually written to disk. Compared against `_config` to
    // know whether the form has unsaved edits.
    private val _savedConfig = MutableStateFlow(AppConfig())
    /**
     * Eagerly keeps this current with no collector; before loading, both sides are default
     * configs, so it reads false.
     */
    val isDirty: StateFlow<Boolean> = combine(_config, _savedConfig) { draft, saved -> draft != saved }
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = false)

    private val _testResult = MutableStateFlow<ConnectionTestResult?>(null)
    val testResult: StateFlow<ConnectionTestResult?> = _testResult.asStateFlow()
    private var testJob: Job? = null

    init {
        viewModelScope.launch {
            // Only the first emission is read; later repository changes do not replace the draft.
            val loaded = configRepository.config.first()
            // Seed the draft with the example URL when no server URL is saved yet.
            _config.value = if (loaded.serverUrl.isBlank()) {
                loaded.copy(serverUrl = getApplication<Application>().getString(R.string.settings_server_url_example))
            } else {
                loaded
            }
            // The baseline is the loaded value, not the seeded draft, so a blank saved URL makes
            // the form dirty right away.
            _savedConfig.value = loaded
        }
    }

    fun update(transform: (AppConfig) -> AppConfig) {
        _config.value = transform(_config.value)
        // Any change invalidates a previous connection-test result, and one still being probed.
        testJob?.cancel()
        _testResult.value = null
    }

    fun save() {
        viewModelScope.launch {
            // Snapshot before writing, so edits made while saving still differ from the saved
            // baseline and keep isDirty true.
            val toSave = _config.value
            configRepository.save(toSave)
            _savedConfig.value = toSave
        }
    }

    fun testConnection() {
        // The URL is read before launching, so the probe and its log use the value at tap time.
        val url = _config.value.serverUrl
        testJob = viewModelScope.launch {
            _testResult.value = ConnectionTestResult.Testing
            _testResult.value = when (val result = api.checkHealth(url)) {
                is HealthCheckResult.Ok -> {
                    AppLog.log("Test connection to $url succeeded")
                    ConnectionTestResult.Success
                }
                is HealthCheckResult.Failed -> {
                    AppLog.log("Test connection to $url failed: ${result.message}")
                    ConnectionTestResult.Failure(result.message)
                }
            }
        }
    }
}
