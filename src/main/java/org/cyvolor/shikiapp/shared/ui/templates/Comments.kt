/*
 * Lays out the comment dialog: a paged list of comments above a single text field that both writes
 * new comments and rewrites an existing one. The list reads the paging items held in
 * CommentListState. Pressing Edit on a comment loads its id and body into the shared field state,
 * so the next send goes to onSendEditedText instead of onSendNewText. After any send the field and
 * the edited id are cleared, so the send after that is a new comment again. While isRefreshed is
 * true, a progress indicator takes the send button's place.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.itemKey
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.cyvolor.shikiapp.shared.utils.ui.CommentListState
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_comment_hint
import shikiapp.composeapp.generated.resources.text_comments
import shikiapp.composeapp.generated.resources.text_delete
import shikiapp.composeapp.generated.resources.text_edit
import shikiapp.composeapp.generated.resources.text_send

private val imageLink = Regex("""https?://\S+\.(png|jpe?g|gif|webp)""", RegexOption.IGNORE_CASE)

/**
 * The comments in a dialog while [isShow]: author and text of each, a field that sends a new one,
 * and editing and deleting one's own. A text that is just an image's link goes as image only.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun Comments(
    state: CommentListState,
    isShow: Boolean,
    isRefreshed: Boolean,
    onDismiss: () -> Unit,
    onNavigate: (Screen) -> Unit,
    onSendNewText: (String, Boolean) -> Unit,
    onSendEditedText: (Long, String, Boolean) -> Unit,
    onSendDeletedText: (Long) -> Unit
) {
    // Held with rememberSaveable, so a half-typed text and an edit in progress survive
    // configuration changes such as rotation.
    var text by rememberSaveable { mutableStateOf("") }
    // The id of the comment being edited. Null means the field writes a new comment.
    var editedId by rememberSaveable { mutableStateOf<Long?>(null) }
    val items = state.items

    // Closing the dialog goes to onDismiss only. The typed text and any edit in progress are not
    // cleared.
    AnimatedDialogScreen(visible = isShow, title = stringResource(Res.string.text_comments), onBack = onDismiss) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).fillMaxSize()) {
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Keyed by comment id, so rows keep their identity as pages load or the list
                // shifts. A null item is a placeholder whose page has not loaded yet, and its row
                // stays empty.
                items(items.itemCount, key = items.itemKey { it.id }) { index ->
                    val comment = items[index] ?: return@items
                    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                        Text(text = comment.user.nickname, style = MaterialTheme.typography.titleSmall)
                        Text(text = comment.body)
                        // Edit and Delete appear only for comments whose canBeEdited flag is set.
                        if (comment.canBeEdited) Row {
                            // Copies the body into the field and remembers the id. Nothing is sent
                            // until Send is pressed.
                            TextButton(onClick = { editedId = comment.id; text = comment.body }) {
                                Text(text = stringResource(Res.string.text_edit))
                            }
                            // Hands the id to the caller straight away. The field and any edit in
                            // progress are left as they are.
                            TextButton(onClick = { onSendDeletedText(comment.id) }) {
                                Text(text = stringResource(Res.string.text_delete))
                            }
                        }
                    }
                }
            }
            Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    placeholder = { Text(text = stringResource(Res.string.text_comment_hint)) },
                    modifier = Modifier.weight(1f)
                )
                // While the caller reports a refresh, the spinner replaces the send button, so
                // nothing can be sent until the refresh ends.
                if (isRefreshed) {
                    CircularProgressIndicator(modifier = Modifier.padding(8.dp))
                } else {
                    IconButton(
                        enabled = text.isNotBlank(),
                        onClick = {
                            val isImageOnly = imageLink.matches(text.trim())
                            editedId?.let { onSendEditedText(it, text, isImageOnly) } ?: onSendNewText(text, isImageOnly)
                            text = ""
                            editedId = null
                        }
                    ) {
                        Icon(Icons.AutoMirrored.Filled.Send, stringResource(Res.string.text_send))
                    }
                }
            }
        }
    }
}
