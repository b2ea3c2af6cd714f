/*
 * Starts sign-in by opening the site's OAuth authorize page in whatever handles links on the
 * device, asking for an authorization code.
 */
package org.cyvolor.shikiapp.shared.utils

import androidx.compose.ui.platform.UriHandler
import io.ktor.http.URLBuilder
import io.ktor.http.appendPathSegments
import org.cyvolor.shikiapp.shared.network.client.ApiRoutes

/** Opens the site's sign-in page; the site sends the browser back to ApiRoutes.redirectUri with a code. */
fun launchAuth(uriHandler: UriHandler) {
    // Built on workingBaseUrl rather than baseUrl. URLBuilder encodes the query values, so the
    // redirect URI and the spaces in the scope go out encoded.
    val url = URLBuilder(ApiRoutes.workingBaseUrl).apply {
        appendPathSegments("oauth", "authorize")
        parameters.append("client_id", ApiRoutes.clientId)
        parameters.append("redirect_uri", ApiRoutes.redirectUri)
        parameters.append("response_type", "code")
        // One space-separated value that names every right the app asks for.
        parameters.append("scope", "user_rates comments messages")
    }
    uriHandler.openUri(url.buildString())
}
