package de.ixdara.fuelish.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.ixdara.fuelish.data.ApiClient
import de.ixdara.fuelish.data.ConfigRepository
import de.ixdara.fuelish.data.HealthCheckResult
import de.ixdara.fuelish.log.AppLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

private const val POLL_INTERVAL_MILLIS = 10_000L

/**
 * Polls the configured server with a cheap health check (see [ApiClient.checkHealth]) and
 * reports whether it's reachable, checking every 10 seconds.
 *
 * The polling loop is a child coroutine of this ViewModel's `viewModelScope`, and the
 * in-progress check is a child of that loop, so when the ViewModel is cleared every
 * in-flight check is cancelled instead of completing in the background.
 */
class ConnectionStatusViewModel(application: Application) : AndroidViewModel(application) {

    private val configRepository = ConfigRepository(application)
    private val api = ApiClient()

    private val _status = MutableStateFlow(ConnectionStatus.CHECKING)
    val status: StateFlow<ConnectionStatus> = _status.asStateFlow()

    /** The server URL currently being polled (blank when not configured). */
    private val _serverUrl = MutableStateFlow("")
    val serverUrl: StateFlow<String> = _serverUrl.asStateFlow()

    init {
        viewModelScope.launch {
            // Restart the polling loop whenever the config emits, cancelling the previous loop.
            configRepository.config
                .collectLatest { config ->
                    _serverUrl.value = config.serverUrl
                    if (config.serverUrl.isBlank()) {
                        _status.value = ConnectionStatus.NOT_CONFIGURED
                    } else {
                        // Never returns on its own; collectLatest cancels it when a new config
                        // arrives, which stops polling the old URL.
                        pollLoop(config.serverUrl)
                    }
                }
        }
    }

    private suspend fun pollLoop(serverUrl: String) {
        // Starts as null so the first result of each loop is always logged, even when it matches
        // the status from before a config change.
        var lastResult: ConnectionStatus? = null
        while (true) {
            // Reset before every check, so the UI shows CHECKING for the duration of each poll,
            // not only the first one.
            _status.value = ConnectionStatus.CHECKING
            val result = api.checkHealth(serverUrl)
            val status = when (result) {
                is HealthCheckResult.Ok -> ConnectionStatus.CONNECTED
                is HealthCheckResult.Failed -> ConnectionStatus.DISCONNECTED
            }
            // Only log transitions, not every poll, so the log doesn't fill up while the
            // server is unreachable for an extended period.
            if (status != lastResult) {
                AppLog.log(
                    when (result) {
                        is HealthCheckResult.Ok -> "Connected to $serverUrl"
                        is HealthCheckResult.Failed -> "Cannot reach server at $serverUrl: ${result.message}"
                    },
                )
                lastResult = status
            }
            _status.value = status
            // The wait starts after the check finishes, so polls are spaced by the check time plus
            // 10 seconds.
            delay(POLL_INTERVAL_MILLIS)
        }
    }
}
