/*
 * Wraps a comment pager for the comments dialog and reloads the pager from its start whenever the
 * event flow emits.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.paging.compose.LazyPagingItems
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.shared.network.response.Comment

class CommentListState(val items: LazyPagingItems<Comment>)

/** The comment list, loaded again on every [commentEvent]. */
@Composable
fun rememberCommentListState(commentItems: LazyPagingItems<Comment>, commentEvent: Flow<Unit>): CommentListState {
    /**
     * Collecting restarts if either argument changes. Each emitted Unit calls refresh on the
     * paging items.
     */
    LaunchedEffect(commentItems, commentEvent) { commentEvent.collect { commentItems.refresh() } }
    return remember(commentItems) { CommentListState(commentItems) }
}
