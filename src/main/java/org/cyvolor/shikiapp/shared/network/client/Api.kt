/*
 * Wraps each site request the app makes on the shared httpClient. Calls to api/ paths go through
 * signed, which adds the stored token as a bearer header when there is one; JSON bodies are the
 * private serializable classes below, sent with a JSON content type so ContentNegotiation encodes
 * them. Reply bodies decode into the response models.
 */
package org.cyvolor.shikiapp.shared.network.client

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.parameters
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.network.response.Comment
import org.cyvolor.shikiapp.shared.network.response.Message
import org.cyvolor.shikiapp.shared.network.response.TokenResponse
import org.cyvolor.shikiapp.shared.network.response.User

/** The site's API calls, signed with the user's token. */
object Api {
    /**
     * Updating a comment leaves commentable_id and commentable_type at their null defaults and
     * passes only the text.
     */
    @Serializable
    private class CommentBody(
        val body: String,
        @SerialName("commentable_id") val commentableId: Long? = null,
        @SerialName("commentable_type") val commentableType: String? = null
    )

    @Serializable
    private class CommentRequest(val comment: CommentBody)

    @Serializable
    private class MessagesRequest(val type: String = "notifications")

    /**
     * The token is read from preferences on every call, so signing in or out applies to the next
     * request.
     */
    private fun HttpRequestBuilder.signed(json: Boolean = false) {
        preferences.token?.let { bearerAuth(it) }
        if (json) contentType(ContentType.Application.Json)
    }

    // An image-only comment is the image's link in the site's markup.
    private fun body(text: String, isImageOnly: Boolean) = if (isImageOnly) "[img]$text[/img]" else text

    /**
     * Trades the sign-in code for a token with a form POST, unsigned since no token exists yet;
     * redirect_uri has to equal the one the sign-in used.
     */
    suspend fun getToken(code: String): TokenResponse = httpClient.submitForm(
        "oauth/token",
        parameters {
            append("grant_type", "authorization_code")
            append("client_id", ApiRoutes.clientId)
            append("client_secret", ApiRoutes.clientSecret)
            append("code", code)
            append("redirect_uri", ApiRoutes.redirectUri)
        }
    ).body()

    suspend fun getCurrentUser(): User = httpClient.get("api/users/whoami") { signed() }.body()

    /**
     * A profile's comments are those whose commentable is the User with this id; page and limit
     * come from PageSource.
     */
    suspend fun getComments(userId: Long, page: Int, limit: Int): List<Comment> = httpClient.get("api/comments") {
        signed()
        parameter("commentable_id", userId)
        parameter("commentable_type", "User")
        parameter("page", page)
        parameter("limit", limit)
    }.body()

    suspend fun createComment(userId: Long, text: String, isImageOnly: Boolean) {
        httpClient.post("api/comments") {
            signed(json = true)
            // Text "abc" with isImageOnly becomes "[img]abc[/img]"; the comment is attached to the
            // User userId.
            setBody(CommentRequest(CommentBody(body(text, isImageOnly), userId, "User")))
        }
    }

    suspend fun updateComment(id: Long, text: String, isImageOnly: Boolean) {
        httpClient.patch("api/comments/$id") {
            signed(json = true)
            setBody(CommentRequest(CommentBody(body(text, isImageOnly))))
        }
    }

    suspend fun deleteComment(id: Long) {
        httpClient.delete("api/comments/$id") { signed() }
    }

    /**
     * Only notifications are asked for; the page numbering follows PageSource's.
     */
    suspend fun getNotifications(userId: Long, page: Int, limit: Int): List<Message> =
        httpClient.get("api/users/$userId/messages") {
            signed()
            parameter("type", "notifications")
            parameter("page", page)
            parameter("limit", limit)
        }.body()

    /**
     * Marks all read in one request; the notifications screen refreshes its list afterwards.
     */
    suspend fun readAllNotifications() {
        httpClient.post("api/messages/read_all") { signed(json = true); setBody(MessagesRequest()) }
    }

    suspend fun deleteAllNotifications() {
        httpClient.post("api/messages/delete_all") { signed(json = true); setBody(MessagesRequest()) }
    }
}
