/*
 * Declares the JSON replies the app reads; fields absent from a reply take their defaults.
 */
package org.cyvolor.shikiapp.shared.network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TokenResponse(@SerialName("access_token") val accessToken: String)

@Serializable
data class User(val id: Long, val nickname: String, val avatar: String? = null)

/**
 * canBeEdited is false when the reply omits can_be_edited.
 */
@Serializable
data class Comment(
    val id: Long,
    val body: String,
    val user: User,
    @SerialName("can_be_edited") val canBeEdited: Boolean = false
)

/** A notification of the user. */
@Serializable
data class Message(val id: Long, val body: String? = null, val read: Boolean = false)
