/*
 * Drives the whole app through its main activity under Robolectric and Compose test rules,
 * checking what users see and what reaches storage, the network and other apps. Before each test
 * the database, the config and the log are emptied, so every test starts with no receipts, no
 * server and no log entries. After each test, statics that Robolectric keeps are reset. The
 * helpers wait for text to appear, open screens through the drawer and insert one fixed receipt
 * whose total is 70.18. Tests then act on screens and wait for visible text, log entries or
 * started intents.
 */
package de.ixdara.fuelish

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.ixdara.fuelish.data.AppConfig
import de.ixdara.fuelish.data.ConfigRepository
import de.ixdara.fuelish.data.FuelishDatabase
import de.ixdara.fuelish.data.Receipt
import de.ixdara.fuelish.data.ReceiptRepository
import de.ixdara.fuelish.log.AppLog
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun startEmpty() = runBlocking(Dispatchers.IO) {
        FuelishDatabase.get(app).clearAllTables()
        ConfigRepository(app).save(AppConfig())
        AppLog.clear()
    }

    /** Robolectric keeps statics between tests: the next test's view models get its application, FileProvider its folders. */
    @After
    fun forgetStaticsOfEarlierTests() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Polls for up to 10,000 ms until some node's text equals the given text exactly, and fails
     * with a timeout otherwise.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openFromDrawer(label: String) {
        // A right swipe over the root opens the drawer. The item is then matched together with
        // hasClickAction, so a non-clickable node with the same label is never clicked.
        compose.onRoot().performTouchInput { swipeRight() }
        compose.onNode(hasText(label) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    private fun saveReceipt() = runBlocking(Dispatchers.IO) {
        // Positional fields are id, date, time, price per litre, litres, discount, total, image
        // URI and created. The total is 70.18, so the overview shows the row as "70.18 €".
        ReceiptRepository(app).save(Receipt(0, "14.12.2026", "08:15:00", 1.799, 40.12, 2.0, 70.18, null, 1))
    }

    /** The start: prints the texts that the first screen shows (see README). */
    @Test
    fun startShowsTheOverview() {
        waitFor("Server not configured")
        // Reads the unmerged tree so each text node is seen on its own rather than merged into its
        // parent's text.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .filter { it.boundsInRoot.left >= 0 }
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("First screen:\n  " + texts.joinToString("\n  "))
        // Only checks that these texts are present. Extra texts or a different order still pass.
        assertTrue(texts.containsAll(listOf("Overview", "No receipts yet", "Capture receipt", "Export CSV")))
    }

    @Test
    fun drawerReachesSettingsLogAndOverview() {
        openFromDrawer("Settings")
        compose.onNodeWithText("Test connection").assertExists()
        openFromDrawer("Log")
        compose.onNodeWithText("No log entries yet").assertExists()
        openFromDrawer("Overview")
        compose.onNodeWithText("No receipts yet").assertExists()
    }

    @Test
    fun savedSettingsSurviveTheScreenAndDriveTheStatusBar() {
        waitFor("Server not configured")
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the status bar must report this URL as disconnected.
        val url = "http://localhost:${ServerSocket(0).use { it.localPort }}"
        openFromDrawer("Settings")
        compose.onNode(hasSetTextAction() and hasText("Server URL")).performTextReplacement(url)
        compose.onNode(hasText("API key") and hasSetTextAction()).performTextReplacement("secret")
        compose.onNode(hasText("Save") and hasClickAction()).performClick()
        waitFor("Disconnected from $url")

        // Leaving and reopening Settings rebuilds its fields, so the next checks prove they come
        // from the saved config and not from text left in the screen.
        openFromDrawer("Overview")
        openFromDrawer("Settings")
        compose.onNode(hasSetTextAction() and hasText(url)).assertExists()
        compose.onNode(hasSetTextAction() and hasText("secret")).assertExists()
    }

    @Test
    fun aRowOpensTheDetailWhereUpdatesAndDeletesReachTheOverview() {
        saveReceipt()
        waitFor("70.18 €")
        compose.onNodeWithText("14.12.2026").performClick()
        waitFor("Update")
        // 71.5 must come back in the overview formatted with two decimals, as "71.50 €".
        compose.onNode(hasSetTextAction() and hasText("Total price (EUR)")).performTextReplacement("71.5")
        compose.onNodeWithText("Update").performScrollTo().performClick()
        // Waits until the log has an entry starting with "Updated", so the write has finished
        // before the test goes back and checks the overview.
        compose.waitUntil(10_000) { compose.waitForIdle(); AppLog.entries.value.any { it.message.startsWith("Updated") } }
        compose.onNode(hasContentDescription("Back")).performClick()
        waitFor("71.50 €")

        compose.onNodeWithText("14.12.2026").performClick()
        waitFor("Delete")
        // Restricted to a clickable node, so the click hits the delete button and not some other
        // text reading "Delete".
        compose.onNode(hasText("Delete") and hasClickAction()).performScrollTo().performClick()
        waitFor("No receipts yet")
    }

    @Test
    fun aCameraPhotoIsSubmittedEvenWhenTheActivityIsRecreatedMeanwhile() {
        FakeExtractionServer("key", FakeExtractionServer.DONE).use { server ->
            runBlocking(Dispatchers.IO) { ConfigRepository(app).save(AppConfig(server.url, "key")) }
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            compose.onNodeWithText("Capture receipt").performClick()
            compose.onNodeWithText("Take photo").performClick()
            // The camera intent is only recorded, not run. Its EXTRA_OUTPUT URI is where the photo
            // must be written.
            val camera = shadowOf(compose.activity).nextStartedActivityForResult
            val output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            // Stands in for the camera by writing two bytes to the output URI.
            app.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(7, 7)) }
            // Destroys and rebuilds the activity while the camera result is still pending.
            compose.activityRule.scenario.recreate()
            // Delivers the result to the new activity's registry under the original request code.
            // The test passes only if the pending photo is still known after recreation.
            compose.activity.activityResultRegistry.dispatchResult(camera.requestCode, Activity.RESULT_OK, null)
            // The view model polls the server with delays, which run only as the looper's clock moves.
            compose.waitUntil(10_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                compose.onAllNodes(hasText("Values are plausible")).fetchSemanticsNodes().isNotEmpty()
            }
            // The server must have received exactly one upload, holding the same two bytes the
            // camera wrote.
            assertEquals(byteArrayOf(7, 7).toList(), server.uploads.single().toList())
        }
    }

    @Test
    fun csvExportIsSharedAsAContentUri() {
        saveReceipt()
        waitFor("70.18 €")
        compose.onNodeWithText("Export CSV").performClick()
        waitFor("Export ready to share")
        // The export starts a chooser, and the actual send intent is wrapped inside it as
        // EXTRA_INTENT.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(Intent.ACTION_SEND to "text/csv", send.action to send.type)
        assertEquals("content" to "de.ixdara.fuelish.fileprovider", uri.scheme to uri.authority)
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the content resolver shows that the URI is served and holds the saved
        // receipt's row.
        val csv = app.contentResolver.openInputStream(uri)!!.use { it.reader().readText() }
        assertTrue(csv, csv.contains("14.12.2026,08:15:00,1.799,40.12,2.0,70.18"))
    }

    @Test
    fun logListsNewestFirstAndClears() {
        AppLog.log("first entry")
        AppLog.log("second entry")
        openFromDrawer("Log")
        // Matches by substring, so other text in a log row does not stop the match. A smaller top
        // means higher on screen.
        val top = { text: String -> compose.onNode(hasText(text, substring = true)).fetchSemanticsNode().boundsInRoot.top }
        // The newer entry must be above the older one.
        assertTrue(top("second entry") < top("first entry"))
        compose.onNodeWithText("Clear").performClick()
        compose.onNodeWithText("No log entries yet").assertExists()
    }
}
