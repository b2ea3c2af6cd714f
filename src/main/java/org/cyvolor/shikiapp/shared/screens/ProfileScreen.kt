/*
 * Shows the profile tab by choosing one of four views from the login response that
 * ProfileViewModel exposes: a login prompt, a loading indicator, an error view with retry, or the
 * user's profile with its comments sheet. User actions are sent back as events to that one view
 * model. Its UI state's dialogState picks which overlay is shown: settings, comments or logout
 * confirmation. A launched effect keeps the shared navigation bar in step with those overlays. The
 * private composables below hold no state and only forward callbacks.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import org.cyvolor.shikiapp.shared.events.ContentDetailEvent
import org.cyvolor.shikiapp.shared.models.states.BaseDialogState
import org.cyvolor.shikiapp.shared.models.states.showDialogs
import org.cyvolor.shikiapp.shared.models.viewModels.ProfileViewModel
import org.cyvolor.shikiapp.shared.network.response.LoginResponse
import org.cyvolor.shikiapp.shared.ui.templates.Comments
import org.cyvolor.shikiapp.shared.utils.launchAuth
import org.cyvolor.shikiapp.shared.utils.navigation.LocalBarVisibility
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.cyvolor.shikiapp.shared.utils.rememberVerifiedDomain
import org.cyvolor.shikiapp.shared.utils.ui.rememberCommentListState
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_add_app_links
import shikiapp.composeapp.generated.resources.text_cancel
import shikiapp.composeapp.generated.resources.text_continue
import shikiapp.composeapp.generated.resources.text_forward_to_browser
import shikiapp.composeapp.generated.resources.text_go_to_settings_of_app
import shikiapp.composeapp.generated.resources.text_log_in_via_shikimori
import shikiapp.composeapp.generated.resources.text_log_out_of_it_profile
import shikiapp.composeapp.generated.resources.text_pay_attention
import shikiapp.composeapp.generated.resources.text_unable_load_data

@Composable
fun ProfileScreen(onNavigate: (Screen) -> Unit) {
    val barVisibility = LocalBarVisibility.current
    // The factory lambda runs only when no ProfileViewModel exists yet for the current
    // ViewModelStoreOwner, so recomposition reuses the same instance and its SavedStateHandle.
    val viewModel = viewModel { ProfileViewModel(createSavedStateHandle()) }
    // Both flows are collected with lifecycle awareness, so collection pauses while the screen is
    // below the STARTED state.
    val response by viewModel.response.collectAsStateWithLifecycle()
    val uiState by viewModel.state.collectAsStateWithLifecycle()

    // The response is copied into a local val because a delegated property cannot be smart-cast,
    // and the Logged branch needs r.user.
    when (val r = response) {
        is LoginResponse.NotLogged -> LoginScreen(
            onClick = {
                viewModel.onEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.User.Settings))
            }
        )

        is LoginResponse.Logging -> {
            // The settings icon stays active while login is in progress, so settings can be opened
            // without waiting for the response.
            LoadingScreen(
                onClick = {
                    viewModel.onEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.User.Settings))
                }
            )
        }

        is LoginResponse.NetworkError -> ErrorScreen(
            onReload = viewModel::loadData,
            onClick = {
                viewModel.onEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.User.Settings))
            },
        )

        is LoginResponse.Logged -> {
            val user = r.user

            // The navigation bar controller is handed down as rootComponentState, and the logout
            // request goes through the view model's onShowSignOut; the confirmation dialog further
            // down appears only once dialogState is Logout.
            UserView(
                user = user,
                state = uiState,
                mailManager = viewModel.mailManager,
                onUiEvent = viewModel::onEvent,
                onNavigate = onNavigate,
                onShowDialogLogout = viewModel::onShowSignOut,
                rootComponentState = barVisibility
            )

            // The comments paging flow is collected here, inside the Logged branch, so no paging
            // items are created before a user is available.
            val commentState = rememberCommentListState(
                commentItems = user.comments.collectAsLazyPagingItems(),
                commentEvent = viewModel.commentEvent
            )

            // The sheet is composed for every logged-in render but only shown while dialogState is
            // a Comments state; create, edit and delete actions all become view model events, and
            // isSendingComment drives its refresh indicator.
            Comments(
                state = commentState,
                isShow = uiState.dialogState is BaseDialogState.Comments,
                isRefreshed = uiState.isSendingComment,
                onDismiss = { viewModel.onEvent(ContentDetailEvent.ToggleDialog(null)) },
                onNavigate = onNavigate,
                onSendNewText = { text, isImageOnly ->
                    viewModel.onEvent(
                        ContentDetailEvent.CreateComment(
                            text = text,
                            isImageOnly = isImageOnly
                        )
                    )
                },
                onSendEditedText = { id, text, isImageOnly ->
                    viewModel.onEvent(
                        ContentDetailEvent.UpdateComment(
                            id = id,
                            text = text,
                            isImageOnly = isImageOnly
                        )
                    )
                },
                onSendDeletedText = { id ->
                    viewModel.onEvent(ContentDetailEvent.DeleteComment(id))
                }
            )
        }
    }

    // Both values are read into locals so they can serve as effect keys; the effect restarts
    // whenever either one changes.
    val dialogState = uiState.dialogState
    val isDialogShow = uiState.showDialogs

    // Hide the navigation bar while any dialog except the logout one is open
    LaunchedEffect(dialogState, isDialogShow) {
        // Since && binds tighter than ||, this reads as (a dialog is open and it is not Logout) or
        // showDialogs: Settings hides the bar, Logout with showDialogs false shows it, and null
        // with showDialogs true hides it.
        if (uiState.dialogState != null && uiState.dialogState != BaseDialogState.User.Logout || uiState.showDialogs) {
            barVisibility.hide()
        } else {
            barVisibility.show()
        }
    }

    // Composed outside the when, so the settings icon in the login, loading and error views opens
    // it as well; back clears dialogState to null.
    SettingsScreen(
        isVisible = uiState.dialogState is BaseDialogState.User.Settings,
        onBack = { viewModel.onEvent(ContentDetailEvent.ToggleDialog(null)) }
    )

    // Also outside the when, so the logout dialog depends only on dialogState and not on the
    // current login response.
    if (uiState.dialogState is BaseDialogState.User.Logout) {
        DialogLogout(
            onDismiss = { viewModel.onEvent(ContentDetailEvent.ToggleDialog(null)) },
            onConfirm = viewModel::signOut
        )
    }
}

/**
 * Offers login only when the check from rememberVerifiedDomain passes; otherwise it explains the
 * problem and links to the app's settings.
 */
@Composable
private fun LoginScreen(onClick: () -> Unit) {
    val uriHandler = LocalUriHandler.current
    val appLinks = rememberVerifiedDomain()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
    ) {
        // Aligned to the top end, so it does not overlap the centered content that Box draws after
        // it.
        IconButtonSettings(
            onClick = onClick
        )
        if (appLinks.isVerified()) {
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .width(240.dp),
            ) {
                // launchAuth receives the composition's uri handler so it can open the
                // authorization page outside the app.
                Button(
                    onClick = { launchAuth(uriHandler) },
                    content = {
                        Text(
                            text = stringResource(Res.string.text_log_in_via_shikimori)
                        )
                    },
                    modifier = Modifier.fillMaxWidth()
                )

                Text(
                    text = stringResource(Res.string.text_forward_to_browser),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        } else {
            // Fills the width with 16 dp side padding so long messages wrap inside the screen;
            // children are 8 dp apart and centered both ways.
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(
                    space = 8.dp,
                    alignment = Alignment.CenterVertically
                ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(Res.string.text_pay_attention),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleLarge,
                )

                Text(
                    text = stringResource(Res.string.text_add_app_links),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )

                // onSettingsLaunch is passed by reference, so the button only triggers the
                // helper's own settings action.
                FilledTonalButton(
                    onClick = appLinks::onSettingsLaunch,
                    content = {
                        Text(
                            text = stringResource(Res.string.text_go_to_settings_of_app),
                        )
                    },
                )
            }
        }
    }
}

/**
 * Shows a centered indicator with the settings icon still reachable in the corner.
 */
@Composable
private fun LoadingScreen(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
    ) {
        IconButtonSettings(
            onClick = onClick
        )
        LoadingIndicator(
            modifier = Modifier
                .align(Alignment.Center)
        )
    }
}

/**
 * The error message itself is the retry button; tapping it calls onReload, which ProfileScreen
 * wires to loadData.
 */
@Composable
private fun ErrorScreen(onReload: () -> Unit, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
    ) {
        IconButtonSettings(
            onClick = onClick
        )
        FilledTonalButton(
            onClick = onReload,
            content = {
                Text(
                    text = stringResource(Res.string.text_unable_load_data)
                )
            },
            modifier = Modifier
                .align(Alignment.Center)
        )
    }
}

/**
 * The BoxScope receiver is needed for align, so this can only be called inside a Box, as all three
 * status views do.
 */
@Composable
private fun BoxScope.IconButtonSettings(
    onClick: () -> Unit,
) {
    // contentDescription is null, so screen readers get no label for this button.
    IconButton(
        onClick = onClick,
        content = {
            Icon(
                imageVector = Icons.Outlined.Settings,
                contentDescription = null
            )
        },
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(8.dp)
    )
}

/**
 * Back, tapping outside and Cancel all call onDismiss; only Continue calls onConfirm, which
 * ProfileScreen wires to signOut.
 */
@Composable
private fun DialogLogout(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                content = {
                    Text(
                        text = stringResource(Res.string.text_continue)
                    )
                },
            )
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                content = {
                    Text(
                        text = stringResource(Res.string.text_cancel)
                    )
                },
            )
        },
        text = {
            Text(
                text = stringResource(Res.string.text_log_out_of_it_profile)
            )
        }
    )
}
