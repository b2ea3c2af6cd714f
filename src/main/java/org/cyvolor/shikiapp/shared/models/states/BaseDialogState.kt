/*
 * Names the dialogs a screen can open, and holds the profile screen's dialog and comment-sending
 * state.
 */
package org.cyvolor.shikiapp.shared.models.states

/** The dialogs a screen can show, one at a time. */
sealed interface BaseDialogState {
    data object Comments : BaseDialogState

    sealed interface User : BaseDialogState {
        data object Settings : User
        data object Logout : User
        data object Notifications : User
    }
}

/**
 * A null dialogState means nothing is open; isSendingComment is true while a comment request runs.
 */
data class ProfileState(
    val dialogState: BaseDialogState? = null,
    val isSendingComment: Boolean = false
)

/** True while one of the user view's own dialogs is open. */
val ProfileState.showDialogs: Boolean
    get() = dialogState is BaseDialogState.User.Notifications
