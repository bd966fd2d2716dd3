/*
 * Turns a list of receipts into either CSV text or an ODS spreadsheet, written to a stream the
 * caller supplies. Both formats build rows from HEADER and Receipt.cells, so column order is
 * defined once. CSV renders every cell as text, while ODS keeps the four Double fields as numeric
 * cells. The ODS path assembles content.xml and the manifest as strings and packs them into a zip,
 * with the mimetype entry first.
 */
package de.ixdara.fuelish.export

import de.ixdara.fuelish.data.Receipt
import java.io.OutputStream
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

private val HEADER = listOf("Date", "Time", "Price per litre", "Litres", "Discount", "Total")

/** One row per receipt in [HEADER]'s order: the two texts, then the four numbers; null is an empty cell. */
private fun Receipt.cells(): List<Any?> = listOf(date, time, pricePerLitre, litres, discount, totalPrice)

/**
 * Writes the receipts as CSV (UTF-8, comma-separated, numbers with a decimal point): a header row,
 * then one row per receipt. Fields holding a comma, quote or line break are quoted.
 */
fun exportCsv(receipts: List<Receipt>, out: OutputStream) {
    // Kotlin's bufferedWriter encodes UTF-8. The writer is flushed but never closed, so the
    // caller's stream stays open and remains the caller's to close.
    val writer = out.bufferedWriter()
    for (row in listOf(HEADER) + receipts.map { it.cells() }) {
        // Null becomes an empty field; doubles use toString, so 40.12 is written as 40.12 whatever
        // the device locale.
        writer.write(row.joinToString(",") { csvField(it?.toString().orEmpty()) })
        // Rows end with CRLF, the line break the CSV convention uses.
        writer.write("\r\n")
    }
    writer.flush()
}

/**
 * Example: the value Say "hi" becomes "Say ""hi""" with its quotes doubled and the whole field
 * quoted; 40.12 passes unchanged.
 */
private fun csvField(value: String): String =
    if (value.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
        "\"" + value.replace("\"", "\"\"") + "\""
    } else {
        value
    }

/**
 * Writes the receipts as an OpenDocument spreadsheet with one table: a header row, then one row
 * per receipt, numbers as number cells.
 */
fun exportOds(receipts: List<Receipt>, out: OutputStream) {
    // The header row goes through odsCell as well, so its titles become string cells.
    val rows = (listOf(HEADER) + receipts.map { it.cells() }).joinToString("") { row ->
        "<table:table-row>" + row.joinToString("") { odsCell(it) } + "</table:table-row>"
    }
    val content = """<?xml version="1.0" encoding="UTF-8"?>
<office:document-content xmlns:office="urn:oasis:names:tc:opendocument:xmlns:office:1.0" xmlns:table="urn:oasis:names:tc:opendocument:xmlns:table:1.0" xmlns:text="urn:oasis:names:tc:opendocument:xmlns:text:1.0" office:version="1.2"><office:body><office:spreadsheet><table:table table:name="Receipts">$rows</table:table></office:spreadsheet></office:body></office:document-content>"""
    val manifest = """<?xml version="1.0" encoding="UTF-8"?>
<manifest:manifest xmlns:manifest="urn:oasis:names:tc:opendocument:xmlns:manifest:1.0" manifest:version="1.2"><manifest:file-entry manifest:full-path="/" manifest:media-type="$ODS_MIME_TYPE"/><manifest:file-entry manifest:full-path="content.xml" manifest:media-type="text/xml"/></manifest:manifest>"""
    // use closes the zip on exit, which writes the archive's directory and also closes out.
    ZipOutputStream(out).use { zip ->
        // The mimetype entry must come first and be stored uncompressed.
        val mimetype = ODS_MIME_TYPE.toByteArray()
        zip.putNextEntry(ZipEntry("mimetype").apply {
            method = ZipEntry.STORED
            // A STORED entry needs its size and CRC set before putNextEntry, because no compressor
            // computes them.
            size = mimetype.size.toLong()
            crc = CRC32().apply { update(mimetype) }.value
        })
        zip.write(mimetype)
        for ((name, text) in listOf("META-INF/manifest.xml" to manifest, "content.xml" to content)) {
            // putNextEntry closes the entry before it, so only the last one needs the closeEntry
            // below.
            zip.putNextEntry(ZipEntry(name))
            zip.write(text.toByteArray())
        }
        zip.closeEntry()
    }
}

const val ODS_MIME_TYPE = "application/vnd.oasis.opendocument.spreadsheet"

/**
 * Only Double becomes a number cell, with the value both as attribute and as display text; strings
 * and anything else become escaped string cells, e.g. a<b is written as a&lt;b.
 */
private fun odsCell(value: Any?): String = when (value) {
    null -> "<table:table-cell/>"
    is Double -> "<table:table-cell office:value-type=\"float\" office:value=\"$value\"><text:p>$value</text:p></table:table-cell>"
    else -> "<table:table-cell office:value-type=\"string\"><text:p>${xmlEscape(value.toString())}</text:p></table:table-cell>"
}

/**
 * & is replaced first so the ampersands of the entities added afterwards aren't escaped a second
 * time.
 */
private fun xmlEscape(text: String): String =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
