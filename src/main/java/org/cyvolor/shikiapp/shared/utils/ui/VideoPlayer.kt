/*
 * Binds a Compose-held VideoPlayerState to a media3 player controller. rememberVideoPlayerState
 * keeps one state object across recompositions and points its event listener at the newest
 * callback. VideoPlayer builds one controller per state and releases it when it leaves
 * composition. Keyed effects turn each watched state field into one controller call, and a polling
 * loop runs alongside them. The controller's observable video size and cues feed back into the
 * layout as a SurfaceView sized by aspect ratio and a text overlay.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import android.view.SurfaceView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.isActive
import org.cyvolor.shikiapp.shared.events.PlayerEvent

@Composable
fun rememberVideoPlayerState(onEvent: (PlayerEvent) -> Unit): VideoPlayerState {
    // Assigned on every recomposition, so the listener always calls the latest onEvent without the
    // state having to be recreated.
    val currentOnEvent by rememberUpdatedState(onEvent)
    // remember has no keys here, so position and settings survive a change of onEvent.
    val state = remember { VideoPlayerState() }
    state.eventListener = currentOnEvent
    return state
}

/**
 * Shows the video of [state] and drives its player: loads the source when the url, headers or
 * subtitles change, and passes on every other change of the state.
 */
@Composable
fun VideoPlayer(state: VideoPlayerState, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on state, so a new state object gets a new controller; the DisposableEffect below
    // releases the old one.
    val controller = remember(state) { VideoPlayerController(context, state) }
    DisposableEffect(controller) { onDispose { controller.release() } }

    // A change to url, headers or subtitles reloads the whole media source, while the effects
    // below only adjust the running player. All of them also run once when a controller is
    // created.
    LaunchedEffect(controller, state.url, state.headers, state.subtitles) { controller.loadVideo() }
    LaunchedEffect(controller, state.isPlaying) { controller.play() }
    LaunchedEffect(controller, state.volume) { controller.setVolume() }
    LaunchedEffect(controller, state.speed) { controller.setSpeed() }
    // The effect restarts only when seekTrigger changes value, so setting the same position twice
    // in a row does not seek again.
    LaunchedEffect(controller, state.seekTrigger) { controller.seek() }
    LaunchedEffect(controller, state.currentQuality) { controller.setQuality() }
    LaunchedEffect(controller, state.audioTrackIndex) { controller.setAudioTrack() }
    LaunchedEffect(controller, state.selectedSubtitlesTrack) { controller.setSubtitleTrack() }
    // Polling loop that updateBuffer's delay paces; it is cancelled when the controller changes or
    // the player leaves composition.
    LaunchedEffect(controller) { while (isActive) controller.updateBuffer() }

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // videoSize stays Unspecified until a video track is selected; 1920×1080 then gives an
        // aspect ratio of about 1.78, and a height of 0 falls back to fillMaxSize.
        val size = controller.videoSize
        AndroidView(
            factory = { SurfaceView(it).also(controller.player::setVideoSurfaceView) },
            modifier = if (size.isSpecified && size.height > 0f) Modifier.aspectRatio(size.width / size.height)
            else Modifier.fillMaxSize()
        )
        // Cue texts are drawn as plain white text, one line per cue, centred at the bottom.
        Text(
            text = controller.cues.joinToString("\n") { it.text.toString() },
            color = Color.White,
            textAlign = TextAlign.Center,
            modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp)
        )
    }
}
