/*
 * Talks to the extraction server over HttpURLConnection. Every call opens a fresh connection to
 * the base URL plus a path, sets the timeouts and disconnects in a finally block. submitImage and
 * getJobStatus go through request. It adds the API key, lets the caller configure the body and
 * turns any non-2xx status into an IOException. checkHealth uses open directly and returns
 * failures as values instead.
 */
package de.ixdara.fuelish.data

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A connection not accepted within 10 s, or a read that gets no data for 30 s, makes the call fail
 * with a timeout exception.
 */
private const val CONNECT_TIMEOUT_MILLIS = 10_000
private const val READ_TIMEOUT_MILLIS = 30_000

/**
 * HTTP client for the extraction server: `GET /health`, `POST /jobs` (the photo as image/jpeg)
 * and `GET /jobs/{id}`, the last two with the `X-API-Key` header. Blocking I/O runs on
 * [Dispatchers.IO]. A trailing `/` on the base URL is ignored.
 */
class ApiClient {

    /**
     * ignoreUnknownKeys lets the server add fields to its answers without breaking decoding here.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Uploads the photo and returns the new job's id; any non-2xx answer throws. */
    suspend fun submitImage(baseUrl: String, apiKey: String, imageFile: File): String =
        withContext(Dispatchers.IO) {
            val body = request(baseUrl, "jobs", apiKey) {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "image/jpeg")
                // Streams the file into the request body instead of loading it whole; both streams
                // are closed after the copy.
                outputStream.use { out -> imageFile.inputStream().use { it.copyTo(out) } }
            }
            // Only jobId is kept from the answer; a body that doesn't decode as CreateJobResponse
            // throws.
            json.decodeFromString<CreateJobResponse>(body).jobId
        }

    /** Reads the job's status, with its result once done; any non-2xx answer throws. */
    suspend fun getJobStatus(baseUrl: String, apiKey: String, jobId: String): JobStatusResponse =
        withContext(Dispatchers.IO) {
            json.decodeFromString<JobStatusResponse>(request(baseUrl, "jobs/$jobId", apiKey) {})
        }

    /** Never throws: an unreachable server or a non-2xx answer gives [HealthCheckResult.Failed]. */
    suspend fun checkHealth(baseUrl: String): HealthCheckResult = withContext(Dispatchers.IO) {
        try {
            val connection = open(baseUrl, "health")
            try {
                val code = connection.responseCode
                // Example: a 503 answer gives Failed("HTTP 503").
                if (code in 200..299) HealthCheckResult.Ok else HealthCheckResult.Failed("HTTP $code")
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Catches connection errors and a malformed URL alike; an exception without a message
            // is reported by its class's simple name.
            HealthCheckResult.Failed(e.message ?: e.javaClass.simpleName)
        }
    }

    private fun open(baseUrl: String, path: String): HttpURLConnection =
        (URL("${baseUrl.trimEnd('/')}/$path").openConnection() as HttpURLConnection).apply {
            connectTimeout = CONNECT_TIMEOUT_MILLIS
            readTimeout = READ_TIMEOUT_MILLIS
        }

    /** Sends one request and returns the answer's body; a non-2xx answer throws with its status. */
    private fun request(
        baseUrl: String,
        path: String,
        apiKey: String,
        send: HttpURLConnection.() -> Unit,
    ): String {
        val connection = open(baseUrl, path)
        try {
            // Set before send runs, because headers can't change once the body stream has been
            // opened.
            connection.setRequestProperty("X-API-Key", apiKey)
            connection.send()
            // Reading responseCode completes the exchange; for the GET calls, which configure
            // nothing, it is what sends the request.
            val code = connection.responseCode
            if (code !in 200..299) {
                // errorStream can be null when no body came back; the text is then empty and the
                // parse below yields null.
                val text = connection.errorStream?.use { it.reader().readText() }.orEmpty()
                // The server's {"error": "..."} message, when it sent one, tells the user why.
                val message = runCatching {
                    json.parseToJsonElement(text).jsonObject["error"]?.jsonPrimitive?.content
                }.getOrNull()
                // Example: 401 with {"error":"invalid API key"} throws IOException("HTTP 401:
                // invalid API key"); a non-JSON body gives just "HTTP 401".
                throw IOException("HTTP $code${message?.let { ": $it" }.orEmpty()}")
            }
            return connection.inputStream.use { it.reader().readText() }
        } finally {
            connection.disconnect()
        }
    }
}
