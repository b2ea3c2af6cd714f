package org.cyvolor.shikiapp.shared.utils.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import org.cyvolor.shikiapp.shared.events.PlayerEvent

@Composable
fun rememberVideoPlayerState(onEvent: (PlayerEvent) -> Unit): VideoPlayerState {
    // The state lives across recompositions while its listener always calls the latest onEvent.
    val currentOnEvent by rememberUpdatedState(onEvent)
    val state = remember { VideoPlayerState() }
    state.eventListener = currentOnEvent
    return state
}
