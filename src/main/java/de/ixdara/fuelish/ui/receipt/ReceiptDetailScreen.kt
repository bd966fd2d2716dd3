/*
 * Shows one stored receipt for editing by passing its fields to the review screen, with a spinner
 * until the receipt has loaded. A view model built for the given id supplies the receipt and a
 * deleted flag. Saves and deletes go back to that view model, and once the flag turns true the
 * caller's onDeleted runs.
 */
package de.ixdara.fuelish.ui.receipt

import android.app.Application
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import de.ixdara.fuelish.R
import de.ixdara.fuelish.data.ExtractedReceiptDto

@Composable
fun ReceiptDetailScreen(receiptId: Long, onDeleted: () -> Unit) {
    val context = LocalContext.current
    val application = context.applicationContext as Application
    // A factory is needed because the view model takes the receipt id as a constructor argument.
    val viewModel: ReceiptDetailViewModel = viewModel(
        factory = viewModelFactory {
            initializer { ReceiptDetailViewModel(application, receiptId) }
        }
    )
    val receipt by viewModel.receipt.collectAsState()
    val deleted by viewModel.deleted.collectAsState()

    // The effect is keyed on the flag, so it reruns on each change and calls onDeleted only when
    // the flag is true.
    LaunchedEffect(deleted) {
        if (deleted) onDeleted()
    }

    // The image location is stored as a string and parsed back into a Uri here; a receipt without
    // an image passes null.
    receipt?.let { r ->
        ReceiptReviewScreen(
            initial = ExtractedReceiptDto(
                date = r.date,
                time = r.time,
                pricePerLitre = r.pricePerLitre,
                litres = r.litres,
                discount = r.discount,
                totalPrice = r.totalPrice
            ),
            imageUri = r.imageUri?.let { Uri.parse(it) },
            onSave = { viewModel.update(it) },
            saveLabel = stringResource(R.string.receipt_update),
            onDelete = { viewModel.delete() }
        )
    } ?: Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
