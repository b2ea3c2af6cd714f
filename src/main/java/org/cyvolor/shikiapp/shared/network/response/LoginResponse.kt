/*
 * Models the sign-in state that ProfileViewModel publishes and the signed-in user it carries.
 */
package org.cyvolor.shikiapp.shared.network.response

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow

/** Where signing in stands. */
sealed interface LoginResponse {
    data object NotLogged : LoginResponse
    data object Logging : LoginResponse
    data object NetworkError : LoginResponse
    /**
     * Only Logged carries data: the user and their paged profile comments.
     */
    data class Logged(val user: LoggedUser) : LoginResponse
}

/** The signed-in user, with the comments of their profile. */
class LoggedUser(
    val id: Long,
    val nickname: String,
    val avatar: String?,
    val comments: Flow<PagingData<Comment>>
)
