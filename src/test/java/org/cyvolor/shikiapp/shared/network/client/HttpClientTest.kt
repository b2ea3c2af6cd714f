/*
 * Checks how the shared httpClient chooses among the base URL and the mirrors set in system
 * properties. A request goes to the first URL that answers, the choice survives HTTP errors, and a
 * network error makes the next request check the URLs again. Local HttpServers echo their port,
 * path, query and User-Agent, so each answer shows which server took it. The single test is one
 * sequence sharing the checks map and the working URL, so its steps must stay in order.
 */
package org.cyvolor.shikiapp.shared.network.client

import com.sun.net.httpserver.HttpServer
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.cyvolor.shikiapp.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class HttpClientTest {
    /**
     * Counts requests to "/" by server port; the client's checks of a URL land there.
     */
    private val checks = mutableMapOf<Int, Int>()
    private val agent = BuildConfig.USER_AGENT

    /** Answers the check of its root, 404 under /missing, and its own port, path and query elsewhere. */
    private fun serve(port: Int) = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange ->
            val uri = exchange.requestURI
            // merge starts a port at 1 and adds 1 on each later root request.
            if (uri.path == "/") checks.merge(port, 1, Int::plus)
            // A request without a query has a null query, printed as "null", so api/x reads back
            // as "/api/x?null".
            val body = "$port ${uri.path}?${uri.query} ${exchange.requestHeaders.getFirst("User-Agent")}".toByteArray()
            exchange.sendResponseHeaders(if (uri.path == "/missing") 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /**
     * 20 s caps each request, so a client that waits fails with a timeout instead of hanging the
     * test.
     */
    private fun get(path: String) = runBlocking { withTimeout(20_000) { httpClient.get(path).bodyAsText() } }

    @Test
    fun requestsGoToTheFirstUrlThatAnswers() {
        // Each ServerSocket(0) takes a free port and closes at once, so nothing listens on base
        // until serve binds it.
        val (base, mirror) = List(2) { ServerSocket(0).use { it.localPort } }
        System.setProperty("shikiapp.baseUrl", "http://127.0.0.1:$base")
        System.setProperty("shikiapp.mirrors", "http://127.0.0.1:$mirror")
        var mirrorServer = serve(mirror)

        // The base is closed: the mirror answers with the request's own path and query.
        assertEquals("$mirror /api/users?page=2 $agent", get("api/users?page=2"))
        // workingBaseUrl now names the mirror, the first URL that answered.
        assertEquals("http://127.0.0.1:$mirror", ApiRoutes.workingBaseUrl)
        assertEquals("$mirror /api/x?null $agent", get("api/x"))
        // An HTTP error keeps the working URL: no new check.
        assertThrows(ClientRequestException::class.java) { get("missing") }
        get("api/x")
        // Only one root check so far: the 404 and the request after it kept using the mirror.
        assertEquals(mapOf(mirror to 1), checks)

        // A network error: the next request checks the URLs again.
        mirrorServer.stop(0)
        // The request caught by the outage fails with the IOException itself; the base is checked
        // only on the next one.
        assertThrows(IOException::class.java) { get("api/x") }
        val baseServer = serve(base)
        assertEquals("$base /api/x?null $agent", get("api/x"))
        assertEquals("http://127.0.0.1:$base", ApiRoutes.workingBaseUrl)

        // None open: the request fails instead of waiting.
        baseServer.stop(0)
        // With both servers down each request fails with an IOException; a wait would end in the
        // timeout's exception instead.
        assertThrows(IOException::class.java) { get("api/x") }
        assertThrows(IOException::class.java) { get("api/x") }
        mirrorServer = serve(mirror)
        // Once the mirror is back, the next request finds it again.
        assertEquals("$mirror /api/y?null $agent", get("api/y"))
        mirrorServer.stop(0)
    }
}
