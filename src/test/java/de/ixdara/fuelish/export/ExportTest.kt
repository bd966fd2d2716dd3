/*
 * Checks the three export formats: CSV text, an OpenDocument spreadsheet zip and a zip of receipt
 * photos. One fully filled receipt and one sparse receipt provide the rows. The sparse receipt's
 * date holds a comma and quotes, and most of its numbers are null. The unzip helper turns an
 * output stream's bytes into entries paired with their decoded text.
 */
package de.ixdara.fuelish.export

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.ixdara.fuelish.data.Receipt
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ExportTest {
    private val full = Receipt(1, "14.12.2026", "08:15:00", 1.799, 40.12, 2.0, 70.18, null, 1)
    private val sparse = Receipt(2, "Shop, \"A\"", null, null, 10.0, null, null, null, 2)

    private fun unzip(bytes: ByteArray): List<Pair<ZipEntry, String>> = ZipInputStream(bytes.inputStream()).use { zip ->
        generateSequence { zip.nextEntry }.map { it to zip.readBytes().decodeToString() }.toList()
    }

    @Test
    fun csvHasAHeaderAndOneQuotedRowPerReceipt() {
        val out = ByteArrayOutputStream()
        exportCsv(listOf(full, sparse), out)
        // Rows end with CRLF. A null field becomes an empty cell. A field containing a comma or
        // quote is wrapped in quotes, with inner quotes doubled.
        assertEquals(
            "Date,Time,Price per litre,Litres,Discount,Total\r\n" +
                "14.12.2026,08:15:00,1.799,40.12,2.0,70.18\r\n" +
                "\"Shop, \"\"A\"\"\",,,10.0,,\r\n",
            out.toString(Charsets.UTF_8.name()),
        )
    }

    @Test
    fun odsIsAnOpenDocumentSpreadsheetWithTheSameCells() {
        val out = ByteArrayOutputStream()
        exportOds(listOf(full, sparse), out)
        val entries = unzip(out.toByteArray())
        // The OpenDocument format requires the mimetype entry to come first and to be stored
        // uncompressed.
        assertEquals("mimetype" to "application/vnd.oasis.opendocument.spreadsheet", entries[0].first.name to entries[0].second)
        assertEquals(ZipEntry.STORED, entries[0].first.method)
        val content = entries.single { it.first.name == "content.xml" }.second
        // Dropping the text before the first row marker leaves one chunk per row: the header plus
        // two receipts.
        val rows = content.split("<table:table-row>").drop(1)
        assertEquals(3, rows.size)
        assertTrue(rows[0].contains("<text:p>Price per litre</text:p>"))
        assertTrue(rows[1].contains("office:value-type=\"float\" office:value=\"70.18\""))
        // Text cells are XML-escaped, so quotes appear as &quot;. The sparse row's first cell is a
        // string cell.
        assertTrue(rows[2].startsWith("<table:table-cell office:value-type=\"string\"><text:p>Shop, &quot;A&quot;</text:p>"))
        assertTrue(entries.any { it.first.name == "META-INF/manifest.xml" })
    }

    @Test
    fun photoNamesComeFromDateAndTime() {
        // The name is built from the date's parts reversed to year, month and day, followed by the
        // time without colons.
        assertEquals("IMG_20261214_081500.jpg", full.photoExportName())
        // A missing time or a date that does not parse yields no name.
        assertNull(full.copy(time = null).photoExportName())
        assertNull(full.copy(date = "soon").photoExportName())
    }

    @Test
    fun photosWithTheSameNameGetASuffixAndMissingOnesAreSkipped() {
        // The photos live in the app's files folder and are referenced by file URIs.
        val dir = File(ApplicationProvider.getApplicationContext<android.app.Application>().filesDir, "photos").apply { mkdirs() }
        fun photo(name: String, text: String) = File(dir, name).apply { writeText(text) }.toURI().toString()
        val receipts = listOf(
            full.copy(imageUri = photo("a.jpg", "first")),
            full.copy(imageUri = photo("b.jpg", "second")),
            full.copy(imageUri = File(dir, "gone.jpg").toURI().toString()),
            full.copy(imageUri = photo("c.jpg", "third")),
            full.copy(imageUri = null),
        )
        val out = ByteArrayOutputStream()
        val resolver = ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver
        // Three photos are written. The missing file and the null URI are skipped.
        assertEquals(3, exportPhotos(receipts, resolver, out))
        // All receipts share one name. A clash gets the receipt's 1-based position as its suffix,
        // not a running count, so the skipped missing photo leaves a gap at 3.
        assertEquals(
            listOf("IMG_20261214_081500.jpg" to "first", "IMG_20261214_081500_2.jpg" to "second", "IMG_20261214_081500_4.jpg" to "third"),
            unzip(out.toByteArray()).map { it.first.name to it.second },
        )
    }
}
