/*
 * Keeps the player screen's state as Compose snapshot state, so anything reading a value
 * recomposes when that value changes. Commands that are not plain values go out through
 * eventListener. The listener starts as a no-op, so until one is assigned, pause only sets state
 * and playNext does nothing. Playback time and buffer have private setters and change only through
 * updateTime and updateBuffer.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.cyvolor.shikiapp.shared.events.PlayerEvent

/** A subtitle file for the video, shown to the user under [name]. */
data class Subtitle(val url: String, val name: String)

/**
 * What the player screen shows and asks for; VideoPlayer turns the changes into calls on its
 * VideoPlayerController. Times are in seconds.
 */
class VideoPlayerState {
    /**
     * Holds a single listener; assigning another replaces the old one.
     */
    var eventListener: (PlayerEvent) -> Unit = {}

    var url: String? by mutableStateOf(null)
    var headers: Map<String, String> by mutableStateOf(emptyMap())
    var subtitles: List<Subtitle> by mutableStateOf(emptyList())

    var isPlaying by mutableStateOf(false)
    var loading by mutableStateOf(false)
    var videoEnded by mutableStateOf(false)

    /**
     * Both start at 1.
     */
    var volume by mutableFloatStateOf(1f)
    var speed by mutableFloatStateOf(1f)
    /** Where to seek to; VideoPlayer seeks whenever it changes. */
    var seekTrigger: Float? by mutableStateOf(null)

    var currentTime by mutableFloatStateOf(0f)
        private set
    var totalTime by mutableFloatStateOf(0f)
        private set
    /** How much of the video is loaded, from 0 to 1. */
    var buffer by mutableFloatStateOf(0f)
        private set

    /** Video heights offered, highest first, and the one playing. */
    var qualityList: List<Int> by mutableStateOf(emptyList())
    var currentQuality: Int? by mutableStateOf(null)
    var audioTrackIndex: Int? by mutableStateOf(null)
    /** The label of the subtitles shown; null shows none. */
    var selectedSubtitlesTrack: String? by mutableStateOf(null)
    /** Counts the changes of the tracks on offer. */
    var tracksRevision by mutableIntStateOf(0)

    /**
     * Both values are replaced in one call, so currentTime and totalTime always come from the same
     * report.
     */
    fun updateTime(position: Float, duration: Float) {
        currentTime = position
        totalTime = duration
    }

    fun updateBuffer(fraction: Float) {
        buffer = fraction
    }

    /**
     * Sets the flag before sending the event, so the UI shows paused even if no listener is
     * assigned.
     */
    fun pause() {
        isPlaying = false
        eventListener(PlayerEvent.Pause)
    }

    /**
     * Only sends the event; no state here changes.
     */
    fun playNext() = eventListener(PlayerEvent.PlayNext)
}
