package de.ixdara.fuelish.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A fuel receipt. All fields nullable except the Room-assigned id and the creation time */
@Entity(tableName = "receipts")
data class Receipt(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val date: String?,
    val time: String?,
    val pricePerLitre: Double?,     // €/L
    val litres: Double?,            // L
    val discount: Double?,          // € total discount
    val totalPrice: Double?,        // € total amount
    val imageUri: String?,
    val createdAtEpochMillis: Long,
)
