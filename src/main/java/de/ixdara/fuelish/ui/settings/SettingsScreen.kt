/*
 * Edits the server settings held by ConfigViewModel; the screen keeps no state of its own and only
 * collects three StateFlows. Each keystroke replaces the config in the ViewModel through update.
 * Save writes it and is enabled only while isDirty is true. Test connection starts a check whose
 * latest result shows below the buttons.
 */
package de.ixdara.fuelish.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import de.ixdara.fuelish.R

/** Server URL and API key, saved on demand, and a one-off connection test. */
@Composable
fun SettingsScreen(viewModel: ConfigViewModel = viewModel()) {
    val config by viewModel.config.collectAsState()
    val isDirty by viewModel.isDirty.collectAsState()
    val testResult by viewModel.testResult.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        OutlinedTextField(
            value = config.serverUrl,
            onValueChange = { url -> viewModel.update { it.copy(serverUrl = url) } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.settings_server_url)) },
            singleLine = true,
        )
        OutlinedTextField(
            value = config.apiKey,
            onValueChange = { key -> viewModel.update { it.copy(apiKey = key) } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.settings_api_key)) },
            singleLine = true,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Enabled only while isDirty reports edits that haven't been saved.
            Button(onClick = { viewModel.save() }, enabled = isDirty) {
                Text(stringResource(R.string.capture_save))
            }
            // Always enabled, including while there are unsaved edits.
            OutlinedButton(onClick = { viewModel.testConnection() }) {
                Text(stringResource(R.string.settings_test_connection))
            }
        }
        // Copied into a local val because a delegated property can't be smart-cast, and the
        // Failure branch needs result.message.
        when (val result = testResult) {
            ConnectionTestResult.Testing -> Text(stringResource(R.string.settings_test_testing))
            ConnectionTestResult.Success -> Text(stringResource(R.string.settings_test_success))
            is ConnectionTestResult.Failure -> Text(stringResource(R.string.settings_test_failure, result.message))
            // No test has run yet, so nothing is shown.
            null -> Unit
        }
    }
}
