/*
 * Calls the HTTP client against a local fake extraction server, covering upload, job polling,
 * error answers and health checks. Each test opens the server with the expected key and a done
 * answer, then closes it when the block ends.
 */
package de.ixdara.fuelish.data

import de.ixdara.fuelish.FakeExtractionServer
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class ApiClientTest {
    private val api = ApiClient()

    @Test
    fun uploadsThePhotoAndPollsTheJobToItsResult() = runBlocking {
        FakeExtractionServer("key", FakeExtractionServer.DONE).use { server ->
            val photo = File.createTempFile("receipt", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            val jobId = api.submitImage(server.url, "key", photo)
            assertArrayEquals(byteArrayOf(1, 2, 3), server.uploads.single())
            // Each status request moves the fake job one stage forward, so polling once per stage
            // must return the stages in order.
            val stages = FakeExtractionServer.STAGES.map { api.getJobStatus(server.url, "key", jobId).status }
            assertEquals(FakeExtractionServer.STAGES, stages)
            // The last poll uses the URL with any trailing slash removed, so both forms of the
            // base URL must reach the same endpoint.
            val done = api.getJobStatus(server.url.trimEnd('/'), "key", jobId)
            assertEquals(JobStatusResponse.STATUS_DONE, done.status)
            assertEquals(ExtractedReceiptDto("14.12.2026", "08:15:00", 1.799, 40.12, 2.0, 70.18), done.result)
        }
    }

    @Test
    fun errorAnswersThrowWithTheirStatus() = runBlocking {
        FakeExtractionServer("key", FakeExtractionServer.DONE).use { server ->
            val photo = File.createTempFile("receipt", ".jpg")
            // An error answer surfaces as an IOException whose message is "HTTP", the status code,
            // a colon and the server's error text.
            assertFails("HTTP 401: invalid API key") { api.submitImage(server.url, "wrong", photo) }
            assertFails("HTTP 404: unknown job") { api.getJobStatus(server.url, "key", "nope") }
        }
    }

    @Test
    fun healthIsOkOnlyWhileTheServerAnswers() = runBlocking {
        FakeExtractionServer("key", FakeExtractionServer.DONE).use { server ->
            assertEquals(HealthCheckResult.Ok, api.checkHealth(server.url))
        }
        // The port is closed again at once, so nothing answers there and the check must report
        // Failed rather than throw.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertTrue(api.checkHealth("http://localhost:$closedPort") is HealthCheckResult.Failed)
    }

    /**
     * Passes only on an IOException with exactly this message. A call that returns normally fails
     * the test, and any other exception propagates out.
     */
    private suspend fun assertFails(message: String, call: suspend () -> Unit) {
        try {
            call()
            fail("expected $message")
        } catch (e: IOException) {
            assertEquals(message, e.message)
        }
    }
}
