/*
 * Holds the site's addresses and OAuth client values, each read once from JVM system properties
 * when the object is first used, so setting a property later has no effect.
 */
package org.cyvolor.shikiapp.shared.network.client

/**
 * The site's base URL and mirrors. The JVM properties `shikiapp.baseUrl` and `shikiapp.mirrors`
 * (comma-separated) point them elsewhere, such as a server on this machine.
 */
object ApiRoutes {
    /**
     * redirectUri derives from this, never from workingBaseUrl.
     */
    val baseUrl: String = System.getProperty("shikiapp.baseUrl") ?: "https://shikimori.one"
    /**
     * Comma-separated; blank entries drop out, so "a,,b," gives [a, b].
     */
    val mirrors: List<String> = (System.getProperty("shikiapp.mirrors") ?: "https://shikimori.me")
        .split(',').filter { it.isNotBlank() }

    /** The app's OAuth client on the site (JVM properties `shikiapp.clientId` and `shikiapp.clientSecret`). */
    val clientId: String = System.getProperty("shikiapp.clientId") ?: ""
    val clientSecret: String = System.getProperty("shikiapp.clientSecret") ?: ""

    /** Where the site sends the browser back after sign-in: an app link into the profile. */
    val redirectUri: String = "$baseUrl/oauth/app_callback"

    /** The URL that last answered; BaseUrlResolverPlugin updates it. */
    var workingBaseUrl: String = baseUrl
}
