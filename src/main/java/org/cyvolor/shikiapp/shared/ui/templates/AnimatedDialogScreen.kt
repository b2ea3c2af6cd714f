/*
 * Shows its content as a full-window dialog that slides in from the right edge and back out again,
 * and keeps the dialog composed until the exit slide has finished. A remembered transition state
 * holds whether the content is on screen. Each recomposition points its target at visible, and
 * AnimatedVisibility moves the current state toward that target. The top bar's back arrow and the
 * dialog's own dismiss request both go to onBack, so the caller decides when visible turns false.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_back

/**
 * A full-screen dialog that slides in from the side while [visible] and out again, with a top bar
 * holding a back arrow and [title]. The arrow and the system back both call [onBack].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnimatedDialogScreen(
    visible: Boolean,
    title: String,
    onBack: () -> Unit,
    content: @Composable (PaddingValues) -> Unit
) {
    // Starts hidden even when visible is already true, so the first showing also slides in rather
    // than appearing at once.
    val transition = remember { MutableTransitionState(false) }
    // Set on every recomposition. AnimatedVisibility then animates currentState toward it, so any
    // change of visible starts a slide in either direction.
    transition.targetState = visible
    // Leaves the dialog out only while the content is hidden and meant to stay hidden. During the
    // exit slide currentState is still true, so the Dialog stays until the slide ends.
    if (!transition.currentState && !transition.targetState) return

    // usePlatformDefaultWidth false lets the dialog take the whole window width, and
    // decorFitsSystemWindows false lets it draw under the system bars.
    Dialog(
        onDismissRequest = onBack,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) {
        // Each lambda gets the content's full width, so the content starts and ends one whole
        // width to the right of its place.
        AnimatedVisibility(
            visibleState = transition,
            enter = slideInHorizontally { it },
            exit = slideOutHorizontally { it }
        ) {
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { Text(title) },
                        navigationIcon = {
                            IconButton(onClick = onBack) {
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(Res.string.text_back))
                            }
                        }
                    )
                },
                content = content
            )
        }
    }
}
