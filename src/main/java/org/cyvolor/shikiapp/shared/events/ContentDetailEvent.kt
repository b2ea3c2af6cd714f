/*
 * The commands a content screen sends to its view model: dialog changes and comment edits.
 */
package org.cyvolor.shikiapp.shared.events

import org.cyvolor.shikiapp.shared.models.states.BaseDialogState

/** What a content screen asks of its view model. */
sealed interface ContentDetailEvent {
    /** Opens [dialog], or closes the open one when null. */
    data class ToggleDialog(val dialog: BaseDialogState?) : ContentDetailEvent
    /**
     * isImageOnly makes Api wrap the text as an image tag rather than send it as written.
     */
    data class CreateComment(val text: String, val isImageOnly: Boolean) : ContentDetailEvent
    data class UpdateComment(val id: Long, val text: String, val isImageOnly: Boolean) : ContentDetailEvent
    data class DeleteComment(val id: Long) : ContentDetailEvent
}
