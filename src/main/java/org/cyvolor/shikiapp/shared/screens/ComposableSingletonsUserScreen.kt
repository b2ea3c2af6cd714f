/*
 * Holds the user screen's reusable slot content as top-level composable lambdas: icons, texts and
 * button labels for a dialog that deletes all notifications, a centered spinner for a lazy list,
 * and the body of an asynchronously loaded avatar. Each value is built once at initialization, so
 * a caller that passes one keeps the same lambda instance across recompositions. The receiver type
 * of each value (RowScope, BoxScope, LazyItemScope, SubcomposeAsyncImageScope) decides which slot
 * it can fill. Texts are resolved through stringResource during composition, so they follow the
 * current resource environment.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageContent
import coil3.compose.SubcomposeAsyncImageScope

import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.cyvolor.shikiapp.shared.ui.theme.Icons
import org.jetbrains.compose.resources.stringResource

import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_confirm
import shikiapp.composeapp.generated.resources.text_dismiss
import shikiapp.composeapp.generated.resources.text_pay_attention
import shikiapp.composeapp.generated.resources.text_sure_to_delete_all_notifications

/**
 * Takes no receiver, so it fits any plain composable slot, such as an icon button's content.
 */
internal val markAllReadIcon: @Composable () -> Unit = {
    VectorIcon(Icons.check)
}

internal val deleteAllTitle: @Composable () -> Unit = {
    Text(stringResource(Res.string.text_pay_attention))
}

/**
 * The LazyItemScope receiver lets this be passed directly as a lazy list item, for example while
 * more notifications are loading.
 */
internal val notificationsLoadingItem: @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The 16 dp padding spaces the spinner from neighbouring items; the full-width Row with
        // Arrangement.Center keeps it horizontally centered.
        CircularProgressIndicator(modifier = Modifier.padding(16.dp))
    }
}

/**
 * confirmLabel1 and confirmLabel2 render the same label, but each is a separate value, so
 * editing one leaves the others unchanged.
 */
internal val deleteAllConfirmLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.text_confirm))
}

/**
 * This shows the same icon as mailIcon, but the BoxScope receiver fits slots that expect
 * box content.
 */
internal val notificationsIcon: @Composable BoxScope.() -> Unit = {
    VectorIcon(Icons.mail)
}

internal val settingsIcon: @Composable () -> Unit = {
    VectorIcon(Icons.settings)
}

/**
 * dismissLabel1 and dismissLabel2 render the same label, but each is a separate value.
 */
internal val deleteAllDismissLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.text_dismiss))
}

internal val mailIcon: @Composable () -> Unit = {
    VectorIcon(Icons.mail)
}

internal val deleteAllIcon: @Composable () -> Unit = {
    VectorIcon(Icons.trash)
}

// Shows the loaded image, or the request's error image (none: blank) once loading fails, or a
// progress indicator until either
internal val avatarContent: @Composable SubcomposeAsyncImageScope.() -> Unit = {
    val state by painter.state.collectAsStateWithLifecycle()
    if (state is AsyncImagePainter.State.Success || state is AsyncImagePainter.State.Error) {
        // Draws whatever the painter currently holds, which after a failure is the error image.
        SubcomposeAsyncImageContent()
    } else {
        // Empty (not started yet) and Loading.
        CircularProgressIndicator()
    }
}

/**
 * bodyLarge sets the dialog body apart from the plain title text in deleteAllTitle.
 */
internal val deleteAllText: @Composable () -> Unit = {
    Text(text = stringResource(Res.string.text_sure_to_delete_all_notifications), style = MaterialTheme.typography.bodyLarge)
}

/**
 * The RowScope receiver matches the content slot of Material 3 buttons.
 */
internal val confirmLabel1: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.text_confirm))
}

internal val dismissLabel1: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.text_dismiss))
}

/**
 * Renders the same icon as deleteAllIcon but is a separate value.
 */
internal val trashIcon: @Composable () -> Unit = {
    VectorIcon(Icons.trash)
}

internal val confirmLabel2: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.text_confirm))
}

internal val dismissLabel2: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.text_dismiss))
}

/**
 * Uses the exitApp icon.
 */
internal val logOutIcon: @Composable () -> Unit = {
    VectorIcon(Icons.exitApp)
}
