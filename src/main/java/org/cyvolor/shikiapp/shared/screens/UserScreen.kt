/*
 * Draws the signed-in profile: a row of icon buttons for notifications, settings and sign-out, the
 * avatar and nickname, and a button that opens the comments. Every button turns into a
 * ContentDetailEvent.ToggleDialog or a callback, so the view model decides what opens. The
 * notifications screen is composed alongside and shown while the state's dialog is Notifications;
 * it pages through MailManager and can mark all read or, after a confirmation, delete all.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import coil3.compose.SubcomposeAsyncImage
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.shared.events.ContentDetailEvent
import org.cyvolor.shikiapp.shared.models.states.BaseDialogState
import org.cyvolor.shikiapp.shared.models.states.ProfileState
import org.cyvolor.shikiapp.shared.models.viewModels.MailManager
import org.cyvolor.shikiapp.shared.network.response.LoggedUser
import org.cyvolor.shikiapp.shared.ui.templates.AnimatedDialogScreen
import org.cyvolor.shikiapp.shared.utils.navigation.BarVisibility
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_comments
import shikiapp.composeapp.generated.resources.text_delete_all
import shikiapp.composeapp.generated.resources.text_log_out
import shikiapp.composeapp.generated.resources.text_mark_all_read
import shikiapp.composeapp.generated.resources.text_notifications
import shikiapp.composeapp.generated.resources.text_settings

/**
 * The signed-in user: avatar and nickname, with their notifications, the settings, the comments of
 * their profile and logging out.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun UserView(
    user: LoggedUser,
    state: ProfileState,
    mailManager: MailManager,
    onUiEvent: (ContentDetailEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    onShowDialogLogout: () -> Unit,
    rootComponentState: BarVisibility
) {
    // Content stays clear of system bars through safeDrawingPadding, then gets a 16 dp margin.
    Column(
        modifier = Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // End-aligned, so the actions sit at the row's end.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Opening goes through ToggleDialog, so the open dialog lives in ProfileState and
            // Notifications below shows when it is Notifications.
            ActionButton(Res.string.text_notifications, { onUiEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.User.Notifications)) }) {
                BadgedBox(badge = {}, content = notificationsIcon)
            }
            ActionButton(Res.string.text_settings, { onUiEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.User.Settings)) }, settingsIcon)
            // Here sign-out only asks through onShowDialogLogout; the token stays until signOut
            // runs.
            ActionButton(Res.string.text_log_out, onShowDialogLogout, logOutIcon)
        }
        // SubcomposeAsyncImage lets avatarContent draw per load state; the 96 dp circle clip
        // applies to all of them.
        SubcomposeAsyncImage(
            model = user.avatar,
            contentDescription = user.nickname,
            content = avatarContent,
            modifier = Modifier.size(96.dp).clip(CircleShape)
        )
        Text(text = user.nickname, style = MaterialTheme.typography.headlineSmall)
        // Comments open through the same ToggleDialog event, with BaseDialogState.Comments.
        FilledTonalButton(onClick = { onUiEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.Comments)) }) {
            Text(text = stringResource(Res.string.text_comments))
        }
    }

    // Always composed; visibility comes from the state, and onBack sends ToggleDialog(null), which
    // clears the open dialog.
    Notifications(
        isVisible = state.dialogState is BaseDialogState.User.Notifications,
        mailManager = mailManager,
        onBack = { onUiEvent(ContentDetailEvent.ToggleDialog(null)) }
    )
}

/**
 * An icon button whose label reaches accessibility services only through the semantics
 * description, resolved once per composition into text.
 */
@Composable
private fun ActionButton(
    description: StringResource,
    onClick: () -> Unit,
    icon: @Composable () -> Unit
) {
    val text = stringResource(description)
    IconButton(onClick = onClick, modifier = Modifier.semantics { contentDescription = text }, content = icon)
}

/** The user's notifications, newest first, with marking all read and deleting all after asking. */
@Composable
private fun Notifications(isVisible: Boolean, mailManager: MailManager, onBack: () -> Unit) {
    // Collected whenever this composable is composed, even while the screen is hidden, so pages
    // load before it opens.
    val items = mailManager.notifications.collectAsLazyPagingItems()
    // Tied to this composable: leaving the composition cancels pending read-all or delete-all
    // calls.
    val scope = rememberCoroutineScope()
    // Saveable, so an open delete question survives configuration changes.
    var askDelete by rememberSaveable { mutableStateOf(false) }

    AnimatedDialogScreen(
        visible = isVisible,
        title = stringResource(Res.string.text_notifications),
        onBack = onBack
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Refresh waits for readAll, so the reloaded list shows the new read flags.
                ActionButton(Res.string.text_mark_all_read, { scope.launch { mailManager.readAll(); items.refresh() } }, markAllReadIcon)
                // The flag shows the AlertDialog below; nothing is sent until its confirm button.
                ActionButton(Res.string.text_delete_all, { askDelete = true }, deleteAllIcon)
            }
            LazyColumn {
                // Keys by message id, so rows keep their identity when a refresh shifts positions.
                items(items.itemCount, key = items.itemKey { it.id }) { index ->
                    val message = items[index] ?: return@items
                    // Unread messages are bold; a null body shows as empty text.
                    Text(
                        text = message.body.orEmpty(),
                        fontWeight = if (message.read) FontWeight.Normal else FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                }
                // One loading row at the end while the first load or the next page is in flight.
                if (items.loadState.refresh is LoadState.Loading || items.loadState.append is LoadState.Loading) {
                    item(content = notificationsLoadingItem)
                }
            }
        }
    }

    // Confirm closes the dialog first, then deletes and refreshes like mark-all-read; dismiss or
    // tapping outside just closes it.
    if (askDelete) {
        AlertDialog(
            onDismissRequest = { askDelete = false },
            title = deleteAllTitle,
            text = deleteAllText,
            confirmButton = {
                TextButton(
                    onClick = {
                        askDelete = false
                        scope.launch { mailManager.deleteAll(); items.refresh() }
                    },
                    content = deleteAllConfirmLabel
                )
            },
            dismissButton = { TextButton(onClick = { askDelete = false }, content = deleteAllDismissLabel) }
        )
    }
}
