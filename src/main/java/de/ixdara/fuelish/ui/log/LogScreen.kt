/*
 * Shows the log entries from the `StateFlow` in `AppLog.entries`, with the last stored entry at
 * the top. Two buttons copy every entry to the clipboard or clear the log through `AppLog`.
 * `formatLogEntry` builds the text for both the list rows and the copied block, so they always
 * match.
 */
package de.ixdara.fuelish.ui.log

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import de.ixdara.fuelish.R
import de.ixdara.fuelish.log.AppLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Built once and reused by every `formatLogEntry` call; the default locale is read only when this
 * property is first set.
 */
private val TIME_FORMAT = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

@Composable
fun LogScreen() {
    // The screen recomposes on each new list, and the copy action and list read the same snapshot.
    val entries by AppLog.entries.collectAsState()
    val clipboard = LocalClipboardManager.current
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The copied text keeps the stored order, while the list below is reversed: entries
            // `[A, B]` copy as "A\nB" but display B above A.
            Button(onClick = {
                // Join every entry, in stored order, into a single text block.
                val text = entries.joinToString(separator = "\n") { e -> formatLogEntry(e) }
                clipboard.setText(AnnotatedString(text))
            }) {
                Text(stringResource(R.string.log_copy))
            }
            // The empty message shows only after `AppLog.entries` emits the cleared list.
            Button(onClick = { AppLog.clear() }) {
                Text(stringResource(R.string.log_clear))
            }
        }
        if (entries.isEmpty()) {
            Text(
                stringResource(R.string.log_empty),
                modifier = Modifier.padding(16.dp),
            )
        } else {
            // SelectionContainer enables long-tap-to-select across the whole list.
            SelectionContainer {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // `asReversed` is a reversed view, not a copy.
                    items(entries.asReversed()) { e -> Text(formatLogEntry(e)) }
                }
            }
        }
    }
}

private fun formatLogEntry(e: AppLog.Entry): String {
    // A 09:05:03 local timestamp with message "x" gives "09:05:03  x", two spaces apart.
    val ts = TIME_FORMAT.format(Date(e.timestampMillis))
    return "$ts  ${e.message}"
}
