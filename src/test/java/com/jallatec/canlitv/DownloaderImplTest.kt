/*
 * Tests DownloaderImpl against a MockWebServer on the loopback address. Each test queues
 * responses, runs execute, and then reads back what the server received with takeRequest, in
 * order. The tests cover repeated headers, POST bodies, HEAD, error status codes, refused
 * connections, and redirects.
 */
package com.jallatec.canlitv

import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

import org.schabi.newpipe.extractor.downloader.Request

class DownloaderImplTest {
    /**
     * Port 0 picks a free port. The server starts when the field is set, so each test instance has
     * its own server.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val downloader = DownloaderImpl.getInstance()

    @After
    fun stop() = server.shutdown()

    private fun request(method: String, body: ByteArray? = null, headers: Map<String, List<String>> = emptyMap()) =
        Request(method, server.url("/path").toString(), headers, body)

    @Test
    fun getSendsEveryValueOfARepeatedHeader() {
        server.enqueue(MockResponse().setBody("channels"))
        val response = downloader.execute(request("GET", headers = mapOf("X-Tag" to listOf("a", "b"))))
        assertEquals(200, response.responseCode())
        assertEquals("channels", response.responseBody())
        val recorded = server.takeRequest()
        assertEquals("GET", recorded.method)
        // Both values of X-Tag arrive as separate header lines, not joined into one.
        assertEquals(listOf("a", "b"), recorded.headers.values("X-Tag"))
    }

    @Test
    fun postSendsItsBodyAndANullBodyAsEmpty() {
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        downloader.execute(request("POST", "q=1".toByteArray()))
        // A null body is still sent as a POST, with zero bytes of body.
        downloader.execute(request("POST", null))
        val first = server.takeRequest()
        assertEquals("POST", first.method)
        assertEquals("q=1", first.body.readUtf8())
        val second = server.takeRequest()
        assertEquals("POST", second.method)
        assertEquals(0L, second.bodySize)
    }

    @Test
    fun headIsSentAsHead() {
        server.enqueue(MockResponse())
        downloader.execute(request("HEAD"))
        assertEquals("HEAD", server.takeRequest().method)
    }

    @Test
    fun notFoundComesBackAsAResponse() {
        server.enqueue(MockResponse().setResponseCode(404).setBody("gone"))
        val response = downloader.execute(request("GET"))
        // A 404 comes back as a Response with its body, not as a thrown exception.
        assertEquals(404, response.responseCode())
        assertEquals("gone", response.responseBody())
    }

    @Test
    fun aClosedPortThrowsIOException() {
        // The port is bound and then closed at once, so connecting to it is refused.
        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        assertThrows(IOException::class.java) {
            downloader.execute(Request("GET", "http://127.0.0.1:$port/", emptyMap(), null))
        }
    }

    @Test
    fun aRedirectGivesTheFinalUrl() {
        // The relative Location is resolved against the server and followed in the same execute
        // call.
        server.enqueue(MockResponse().setResponseCode(302).setHeader("Location", "/moved"))
        server.enqueue(MockResponse().setBody("here"))
        val response = downloader.execute(request("GET"))
        // latestUrl gives the URL after the redirect, not the one requested.
        assertEquals(server.url("/moved").toString(), response.latestUrl())
        assertEquals("here", response.responseBody())
    }
}
