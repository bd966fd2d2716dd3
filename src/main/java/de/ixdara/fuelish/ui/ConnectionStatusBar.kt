/*
 * Shows a full-width bottom bar with a coloured dot and a text label that reflect the server
 * connection state. The composable reads two state flows from ConnectionStatusViewModel, a status
 * and a server URL, and recomposes whenever either one emits. The status decides both the dot
 * colour and the label. The URL appears only in the connected and disconnected texts. The view
 * model comes from viewModel() by default, so it is scoped to the current ViewModelStoreOwner
 * unless a caller passes one in.
 */
package de.ixdara.fuelish.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import de.ixdara.fuelish.R

@Composable
fun ConnectionStatusBar(
    viewModel: ConnectionStatusViewModel = viewModel()
) {
    // collectAsState keeps these values current, so a new status or URL from the view model
    // redraws the bar.
    val status by viewModel.status.collectAsState()
    val serverUrl by viewModel.serverUrl.collectAsState()

    // NOT_CONFIGURED and CHECKING share the neutral outline colour, so only the label tells them
    // apart.
    val dotColor = when (status) {
        ConnectionStatus.CONNECTED -> MaterialTheme.colorScheme.primary
        ConnectionStatus.DISCONNECTED -> MaterialTheme.colorScheme.error
        ConnectionStatus.NOT_CONFIGURED, ConnectionStatus.CHECKING -> MaterialTheme.colorScheme.outline
    }

    // The server URL fills the format argument of the connected and disconnected strings; the
    // other two strings take no argument.
    val label = when (status) {
        ConnectionStatus.CONNECTED -> stringResource(R.string.status_connected, serverUrl)
        ConnectionStatus.DISCONNECTED -> stringResource(R.string.status_disconnected, serverUrl)
        ConnectionStatus.NOT_CONFIGURED -> stringResource(R.string.status_not_configured)
        ConnectionStatus.CHECKING -> stringResource(R.string.status_checking)
    }

    // The background comes before the navigation-bar inset padding, so the surface colour extends
    // behind the system bar while the content stays above it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .windowInsetsPadding(WindowInsets.navigationBars)
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An 8dp box clipped to a circle draws the coloured status dot.
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(CircleShape)
                .background(dotColor)
        )
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
