package org.cyvolor.shikiapp.shared.network.client

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.Send
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.request.get
import io.ktor.http.Url
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

val BaseUrlResolverPlugin: ClientPlugin<BaseUrlResolverConfig> = createClientPlugin(
    name = "BaseUrlResolverPlugin",
    createConfiguration = { BaseUrlResolverConfig() }
) {
    val baseUrl = pluginConfig.baseUrl
    val mirrors = pluginConfig.mirrors
    val onNewUrl = pluginConfig.onNewUrl

    val urls = listOf(baseUrl) + mirrors

    val mutex = Mutex()
    var workingUrl: String? = null

    on(Send) { builder ->
        // Checked again under the lock so only one request resolves the URL
        if (workingUrl == null) {
            mutex.withLock {
                if (workingUrl == null) {
                    workingUrl = resolveUrl(urls)
                    workingUrl?.let { onNewUrl?.invoke(it) }
                }
            }
        }

        workingUrl?.let {
            val url = Url(it)
            // Only scheme, host and port are swapped, so the request keeps its own path and query.
            builder.url {
                protocol = url.protocol
                host = url.host
                port = url.port
            }
        }
        // A leftover Host header would still name the old host after the rewrite.
        builder.headers.remove("Host")
        try {
            return@on proceed(builder)
        } catch (e: Throwable) {
            // Only forget the working URL on network errors, not on response errors or cancellation
            if (e !is ResponseException && e !is CancellationException) {
                // Clearing it makes the next request race the URLs again.
                workingUrl = null
            }
            throw e
        }
    }
}

private suspend fun resolveUrl(urls: List<String>) = coroutineScope {
    val checkClient = HttpClient {
        followRedirects = false
        expectSuccess = false
        install(HttpTimeout) {
            // Each check gives up after three seconds.
            requestTimeoutMillis = 3000
            connectTimeoutMillis = 3000
            socketTimeoutMillis = 3000
        }
    }

    checkClient.use { client ->
        val deferredResult = CompletableDeferred<String>()

        // All URLs are checked at once, and the first to complete deferredResult wins, not the
        // first in list order.
        val checks = urls.map { url ->
            launch { checkUrl(client, url, deferredResult) }
        }
        // When every check has failed, the request ends in an error instead of waiting forever.
        launch { checks.joinAll(); deferredResult.completeExceptionally(IOException("No URL answers: $urls")) }

        val resultUrl = deferredResult.await()
        // coroutineScope waits for every child, so the remaining checks are cancelled here;
        // otherwise the result would wait for the slowest mirror.
        coroutineContext.cancelChildren()
        resultUrl
    }
}

/**
 * One request to [url]: a 2xx or 3xx answer completes [deferredResult] with it; a failure or
 * another status leaves it to the other URLs.
 */
private suspend fun checkUrl(client: HttpClient, url: String, deferredResult: CompletableDeferred<String>) {
    val status = runCatching { client.get(url).status.value }.getOrNull() ?: return
    if (status in 200..399) deferredResult.complete(url)
}
