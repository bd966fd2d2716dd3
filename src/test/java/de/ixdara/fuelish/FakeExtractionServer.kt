/*
 * Serves the extraction API from the JDK's HttpServer for tests, with every path going to answer.
 * answer checks in order: /health needs no key, and any other request with a wrong X-API-Key gets
 * 401. POST /jobs stores the body in uploads and returns job-1. GET /jobs/job-1 steps through
 * STAGES with an atomic counter. Closing the server stops it.
 */
package de.ixdara.fuelish

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/**
 * The extraction API on a free loopback port, for tests: one job, "job-1", reported as queued,
 * preprocessing, ocr and extracting on successive polls, then answered with [finalStatus].
 */
class FakeExtractionServer(private val apiKey: String, private val finalStatus: String) : AutoCloseable {
    val uploads = mutableListOf<ByteArray>()
    private val polls = AtomicInteger()
    /**
     * Port 0 lets the system pick a free port, and backlog 0 selects the system default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    /**
     * The port is known here because create has already bound the socket; the trailing slash is
     * one that ApiClient strips.
     */
    val url = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val (code, body) = when {
            path == "/health" -> 200 to "{}"
            // The health branch comes first, so a health check passes without a key; every branch
            // after this one requires the right key.
            exchange.requestHeaders.getFirst("X-API-Key") != apiKey -> 401 to """{"error":"invalid API key"}"""
            exchange.requestMethod == "POST" && path == "/jobs" -> {
                // The raw request bytes are kept, so a test can compare them with the photo it
                // sent.
                uploads += exchange.requestBody.readBytes()
                202 to """{"jobId":"job-1"}"""
            }
            // Example: polls one to four get queued, preprocessing, ocr and extracting; the fifth
            // and every later poll get finalStatus. getAndIncrement keeps that order even across
            // threads.
            path == "/jobs/job-1" -> 200 to (STAGES.getOrNull(polls.getAndIncrement())
                ?.let { """{"status":"$it"}""" } ?: finalStatus)
            else -> 404 to """{"error":"unknown job"}"""
        }
        val bytes = body.toByteArray()
        // The content length is the byte count of the UTF-8 body, not its character count.
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /**
     * stop(0) shuts down without waiting for open exchanges to finish.
     */
    override fun close() = server.stop(0)

    companion object {
        val STAGES = listOf("queued", "preprocessing", "ocr", "extracting")
        // A finished job with every result field set, for use as finalStatus.
        const val DONE = """{"status":"done","result":{"date":"14.12.2026","time":"08:15:00","pricePerLitre":1.799,"litres":40.12,"discount":2.0,"totalPrice":70.18}}"""
    }
}
