package org.cyvolor.shikiapp.shared.network.client

/**
 * The site's base URL and mirrors. The JVM properties `shikiapp.baseUrl` and `shikiapp.mirrors`
 * (comma-separated) point them elsewhere, such as a server on this machine.
 */
object ApiRoutes {
    val baseUrl: String = System.getProperty("shikiapp.baseUrl") ?: "https://shikimori.one"
    val mirrors: List<String> = (System.getProperty("shikiapp.mirrors") ?: "https://shikimori.me")
        .split(',').filter { it.isNotBlank() }

    /** The URL that last answered; BaseUrlResolverPlugin updates it. */
    var workingBaseUrl: String = baseUrl
}
