/*
 * Lets the user check and correct a fuel receipt's extracted values before passing them back
 * through a callback. Six string states, seeded from the incoming DTO, hold exactly what the user
 * types. A plausibility result is derived from the four numeric strings and drives the badge above
 * the fields. Pressing the save button turns the strings back into a new DTO. The tab index is
 * stored with rememberSaveable and survives recreation, while the field states use plain remember
 * and do not.
 */
package de.ixdara.fuelish.ui.receipt

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.ixdara.fuelish.R
import de.ixdara.fuelish.data.ExtractedReceiptDto
import de.ixdara.fuelish.data.Plausibility
import de.ixdara.fuelish.data.checkPlausibility

/**
 * The badge uses each color twice: at full strength for the text and at 15 percent alpha for the
 * background, so both share one hue.
 */
private val PlausibleGreen = Color(0xFF2E7D32)
private val DubiousRed = Color(0xFFC62828)

/**
 * Zeigt in zwei Tabs die Felder des Belegs (bearbeitbar) und ein zoombares Beleg-Foto.
 * Unplausible Zahlenkombinationen werden markiert, blockieren das Speichern aber nicht.
 *
 * @param onDelete `null` blendet die Löschen-Schaltfläche aus.
 */
@Composable
fun ReceiptReviewScreen(
    initial: ExtractedReceiptDto,
    imageUri: Uri?,
    onSave: (ExtractedReceiptDto) -> Unit,
    saveLabel: String,
    onDelete: (() -> Unit)? = null,
) {
    // remember(initial): ein geändertes initial befüllt die Felder neu
    var date by remember(initial) { mutableStateOf(initial.date.orEmpty()) }
    var time by remember(initial) { mutableStateOf(initial.time.orEmpty()) }
    var pricePerLitre by remember(initial) {
        mutableStateOf(initial.pricePerLitre?.toString().orEmpty())
    }
    var litres by remember(initial) { mutableStateOf(initial.litres?.toString().orEmpty()) }
    var discount by remember(initial) { mutableStateOf(initial.discount?.toString().orEmpty()) }
    var totalPrice by remember(initial) {
        mutableStateOf(initial.totalPrice?.toString().orEmpty())
    }

    // Keyed on the four numeric strings only, so the check reruns when one of them changes, not on
    // date or time edits. Text that does not parse reaches checkPlausibility as null.
    val plausibility = remember(pricePerLitre, litres, discount, totalPrice) {
        checkPlausibility(
            pricePerLitre = pricePerLitre.toDoubleOrNull(),
            litres = litres.toDoubleOrNull(),
            discount = discount.toDoubleOrNull(),
            totalPrice = totalPrice.toDoubleOrNull(),
        )
    }

    // Index 0 is the fields tab; every other value falls through to the photo branch of the when
    // below.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }

    Column(modifier = Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = selectedTab) {
            Tab(
                selected = selectedTab == 0,
                onClick = { selectedTab = 0 },
                text = { Text("App") },
            )
            Tab(
                selected = selectedTab == 1,
                onClick = { selectedTab = 1 },
                text = { Text("Belegfoto") },
            )
        }

        when (selectedTab) {
            0 -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The badge sits above the fields and updates as the user types, because
                // plausibility is recomputed from the same states the fields edit.
                PlausibilityBadge(plausibility)
                LabeledField(R.string.capture_field_date, date) { date = it }
                LabeledField(R.string.capture_field_time, time) { time = it }
                LabeledField(R.string.capture_field_price_per_litre, pricePerLitre) { pricePerLitre = it }
                LabeledField(R.string.capture_field_litres, litres) { litres = it }
                LabeledField(R.string.capture_field_discount, discount) { discount = it }
                LabeledField(R.string.capture_field_total_price, totalPrice) { totalPrice = it }
                // The delete button only appears when a callback was passed, and it then precedes
                // the save button in this row.
                Row(
                    modifier = Modifier.fillMaxWidth().align(Alignment.End),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    if (onDelete != null) {
                        OutlinedButton(onClick = onDelete) {
                            Text(stringResource(R.string.receipt_delete))
                        }
                    }
                    // The DTO is built from the current strings at click time. Blank date or time
                    // becomes null, and any numeric text that fails to parse also becomes null;
                    // for example, "abc" in litres saves as litres = null instead of blocking the
                    // save.
                    Button(
                        onClick = {
                            onSave(
                                ExtractedReceiptDto(
                                    date = date.ifBlank { null },
                                    time = time.ifBlank { null },
                                    pricePerLitre = pricePerLitre.toDoubleOrNull(),
                                    litres = litres.toDoubleOrNull(),
                                    discount = discount.toDoubleOrNull(),
                                    totalPrice = totalPrice.toDoubleOrNull(),
                                ),
                            )
                        },
                    ) { Text(saveLabel) }
                }
            }
            else -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                // Without a photo URI the tab still opens and shows a placeholder text instead of
                // the zoomable image.
                if (imageUri != null) {
                    ZoomableImage(imageUri, Modifier.fillMaxSize())
                } else {
                    Text(stringResource(R.string.receipt_no_photo))
                }
            }
        }
    }
}

@Composable
private fun PlausibilityBadge(plausibility: Plausibility) {
    // The when covers OK, DUBIOUS and UNKNOWN. For UNKNOWN it returns from the composable before
    // the Surface, so no badge and no empty space are emitted.
    val (color, text) = when (plausibility) {
        Plausibility.OK -> PlausibleGreen to R.string.receipt_scan_ok
        Plausibility.DUBIOUS -> DubiousRed to R.string.receipt_scan_dubious
        Plausibility.UNKNOWN -> return
    }
    Surface(
        shape = MaterialTheme.shapes.small,
        color = color.copy(alpha = 0.15f),
        contentColor = color,
    ) {
        Text(
            text = stringResource(text),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * The field keeps no state of its own; it shows the caller's value and forwards each edit. Typing
 * only changes the text if the caller's lambda writes the new string back into its state.
 */
@Composable
private fun LabeledField(labelRes: Int, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(labelRes)) },
        singleLine = true,
    )
}
