/*
 * Builds the app's single OkHttp-backed Ktor client lazily, on first use, once ApiRoutes has been
 * read.
 */
package org.cyvolor.shikiapp.shared.network.client

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.cyvolor.shikiapp.BuildConfig

/** The app's one HTTP client: the site's first working URL, its User-Agent and JSON. */
val httpClient: HttpClient by lazy {
    HttpClient(OkHttp) {
        // Non-2xx replies throw, which ProfileViewModel relies on to spot a 401.
        expectSuccess = true
        // Relative paths such as api/users/whoami resolve against the base URL.
        defaultRequest { url(ApiRoutes.baseUrl) }
        install(BaseUrlResolverPlugin) {
            baseUrl = ApiRoutes.baseUrl
            mirrors = ApiRoutes.mirrors
            onNewUrl = { ApiRoutes.workingBaseUrl = it }
        }
        install(UserAgent) { agent = BuildConfig.USER_AGENT }
        // ignoreUnknownKeys lets the response models declare only the fields they use.
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
    }
}
