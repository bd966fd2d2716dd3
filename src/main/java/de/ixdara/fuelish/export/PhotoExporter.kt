package de.ixdara.fuelish.export

import android.content.ContentResolver
import android.net.Uri
import de.ixdara.fuelish.data.Receipt
import java.io.OutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Filename IMG_ + "yyyyMMdd_HHmmss" + .jpg, from the receipt's date and time; null if either is missing or unparseable. */
fun Receipt.photoExportName(): String? {
    // Either part missing means no name, so the receipt's photo is left out of the export.
    val day = date ?: return null
    val time = time ?: return null
    // Only ParseException is caught. Lenient parsing rolls out-of-range fields over instead of
    // failing.
    val parsed = try { SOURCE_FORMAT.parse("$day $time") } catch (e: ParseException) { null } ?: return null
    return "IMG_${TARGET_FORMAT.format(parsed)}.jpg"
}

/**
 * Writes the photos of the given receipts (those without an image are skipped) into [out] as a ZIP, one entry
 * per photo, named via [photoExportName].
 * Duplicate names (e.g. the same second scanned twice) get a numeric suffix instead of overwriting each other.
 * Returns the number of photos actually written.
 */
fun exportPhotos(receipts: List<Receipt>, resolver: ContentResolver, out: OutputStream): Int {
    val used = mutableSetOf<String>()
    var count = 0
    ZipOutputStream(out).use { zip ->
        for (receipt in receipts) {
            val imageUri = receipt.imageUri ?: continue
            val baseName = receipt.photoExportName() ?: continue
            val name = uniqueName(baseName, used)
            // Reserved before the photo is read, so a failed read still holds its name and later
            // suffixes can skip a number.
            used.add(name)
            // A failed or null stream skips the receipt without writing an entry.
            val bytes = try {
                resolver.openInputStream(Uri.parse(imageUri))?.use { it.readBytes() }
            } catch (e: Exception) {
                null
            } ?: continue
            zip.putNextEntry(ZipEntry(name))
            zip.write(bytes)
            zip.closeEntry()
            count++
        }
    }
    return count
}

private fun uniqueName(base: String, used: Set<String>): String {
    if (base !in used) return base
    val stem = base.removeSuffix(".jpg")
    var n = 2
    // IMG_x.jpg taken gives IMG_x_2.jpg, then IMG_x_3.jpg.
    while ("${stem}_$n.jpg" in used) n++
    return "${stem}_$n.jpg"
}

/**
 * Shared SimpleDateFormat instances hold state, so calls must not run concurrently.
 */
private val SOURCE_FORMAT = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY)

/**
 * Locale.US keeps filename digits ASCII.
 */
private val TARGET_FORMAT = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
