/*
 * Shows the fuel receipts as a table with date, litres and total columns and a delete button on
 * each row. OverviewScreen collects the view model's receipts flow as Compose state, so each newly
 * emitted list recomposes the screen. When the list is empty, a message replaces the table. Each
 * row passes a tap up to the caller as the receipt id and sends a delete press to the view model.
 * The header and rows use the same weights and the same fixed delete width, so their columns line
 * up.
 */
package de.ixdara.fuelish.ui.overview

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import de.ixdara.fuelish.R
import de.ixdara.fuelish.data.Receipt

/**
 * The header spacer and the row delete button both use this width, so changing it here keeps the
 * two columns the same width.
 */
private val DELETE_COLUMN_WIDTH = 48.dp

@Composable
fun OverviewScreen(
        onReceiptClick: (Long) -> Unit,
        viewModel: OverviewViewModel = viewModel(),
) {
    val receipts by viewModel.receipts.collectAsState()

    Column(modifier = Modifier.fillMaxSize()) {
        ReceiptTableHeader()
        HorizontalDivider()
        // Only the list area switches to the message; the header and divider above stay visible
        // even with no receipts.
        if (receipts.isEmpty()) {
            Text(
                    text = stringResource(R.string.overview_empty),
                    modifier = Modifier.padding(16.dp)
            )
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Keying by id keeps each row's state attached to its receipt when a deletion
                // shifts the list. Ids must be unique, because LazyColumn rejects duplicate keys.
                items(receipts, key = { it.id }) { receipt ->
                    ReceiptRow(
                            receipt = receipt,
                            onClick = { onReceiptClick(receipt.id) },
                            onDelete = { viewModel.delete(receipt) }
                    )
                }
            }
        }
    }
}

@Composable
private fun ReceiptTableHeader() {
    Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
                text = stringResource(R.string.overview_column_date),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelLarge
        )
        Text(
                text = stringResource(R.string.overview_column_litres),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelLarge
        )
        Text(
                text = stringResource(R.string.overview_column_total),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelLarge
        )
        // Empty cell that keeps the header aligned with the delete button column.
        Row(modifier = Modifier.width(DELETE_COLUMN_WIDTH)) {}
    }
}

@Composable
private fun ReceiptRow(
        receipt: Receipt,
        onClick: () -> Unit,
        onDelete: () -> Unit,
) {
    Row(
            modifier =
                    Modifier.fillMaxWidth()
                            .clickable(onClick = onClick)
                            .padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
    ) {
        // A null date renders as empty text rather than "null", so the cell keeps its place and
        // the row stays aligned.
        Text(text = receipt.date ?: "", modifier = Modifier.weight(1f))
        // The format uses the device's default locale, so 42.5 litres shows as "42.50 l" or "42,50
        // l" depending on the locale.
        Text(
                text = receipt.litres?.let { "%.2f l".format(it) } ?: "",
                modifier = Modifier.weight(1f)
        )
        // The total is rounded to two places, so 71.456 becomes "71.46 €". A null total leaves the
        // cell blank.
        Text(
                text = receipt.totalPrice?.let { "%.2f €".format(it) } ?: "",
                modifier = Modifier.weight(1f)
        )
        // The icon button handles its own click, so pressing delete does not also trigger the
        // row's click. Deletion happens immediately, with no confirmation step.
        IconButton(onClick = onDelete, modifier = Modifier.width(DELETE_COLUMN_WIDTH)) {
            Icon(imageVector = Icons.Filled.Delete, contentDescription = null)
        }
    }
}
