/*
 * Wraps an ExoPlayer set up with ASS subtitle support and keeps it in step with a shared
 * VideoPlayerState. VideoPlayer's effects push state into the player: source loading, play or
 * pause, volume, speed, seeks and track overrides. The inner listener pushes player events back
 * into the state: loading, end, errors, the quality list, the current quality and a track revision
 * counter. It also updates the Compose-observable cues and videoSize. updateBuffer is polled to
 * copy position and buffer progress, and release must come last.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Size
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ExtractorsFactory
import io.github.peerless2012.ass.media.AssHandler
import io.github.peerless2012.ass.media.kt.withAssMkvSupport
import io.github.peerless2012.ass.media.kt.withAssSupport
import io.github.peerless2012.ass.media.parser.AssSubtitleParserFactory
import io.github.peerless2012.ass.media.type.AssRenderType
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class VideoPlayerController(
    private val context: Context,
    private val state: VideoPlayerState
) {
    /**
     * One handler is shared by the parser factory, the extractors, the renderers and the player
     * itself.
     */
    val assHandler: AssHandler
    private val assParserFactory: AssSubtitleParserFactory
    private val extractorsFactory: ExtractorsFactory
    private val renderersFactory: RenderersFactory
    private val audioAttributes: AudioAttributes
    private val exoPlayer: ExoPlayer

    /**
     * Backed by snapshot state so VideoPlayer recomposes on change; only the listener writes it.
     */
    internal var cues: List<Cue> by mutableStateOf(emptyList())
        private set
    /**
     * Width and height are swapped for 90° and 270° rotations, so this is the size as displayed.
     */
    internal var videoSize: Size by mutableStateOf(Size.Unspecified)
        private set

    /**
     * Exposed only as the Player interface, which is enough for the view to attach its surface.
     */
    internal val player: Player get() = exoPlayer

    init {
        assHandler = AssHandler(AssRenderType.EFFECTS_OPEN_GL)
        assParserFactory = AssSubtitleParserFactory(assHandler)
        extractorsFactory = DefaultExtractorsFactory()
            .withAssMkvSupport(assParserFactory, assHandler)

        renderersFactory = DefaultRenderersFactory(context).withAssSupport(assHandler)

        audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()

        exoPlayer = ExoPlayer.Builder(context)
            .setAudioAttributes(audioAttributes, true)
            .setRenderersFactory(renderersFactory)
            .setHandleAudioBecomingNoisy(true)
            .build()
            .also { exo ->
                exo.addListener(PlayerEventListener())
                // Needs the built player, so it runs only after build().
                assHandler.init(exo)
            }
    }

    private inner class PlayerEventListener : Player.Listener {

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Loading is true only while buffering; ready, idle and ended all clear it.
            state.loading = playbackState == Player.STATE_BUFFERING
            if (playbackState == Player.STATE_ENDED) {
                state.videoEnded = true
                // Clearing isPlaying makes VideoPlayer's isPlaying effect call play(), which then
                // pauses the player.
                state.isPlaying = false
            }
        }

        override fun onCues(cueGroup: CueGroup) {
            cues = cueGroup.cues
        }
        override fun onPlayerError(error: PlaybackException) {
            // An error is not retried; loading is cleared and state.playNext takes over.
            state.loading = false
            state.playNext()
        }
        override fun onTracksChanged(tracks: Tracks) {
            // Для HLS/DASH список качества берётся из фактических видеотреков
            state.url?.let { url ->
                val contentType = Util.inferContentType(Uri.parse(url))
                // The type is inferred from the URL, for example a path ending in .m3u8 counts as
                // HLS; progressive files leave the quality list alone.
                val isAdaptive = contentType == C.CONTENT_TYPE_HLS || contentType == C.CONTENT_TYPE_DASH
                if (isAdaptive) {
                    // A set merges duplicate heights, so two 720p variants at different bitrates
                    // count once; unknown or zero heights are skipped.
                    val heights = buildSet {
                        tracks.groups.forEach { group ->
                            if (group.type == C.TRACK_TYPE_VIDEO) {
                                for (i in 0 until group.length) {
                                    val h = group.getTrackFormat(i).height
                                    if (h > 0) add(h)
                                }
                            }
                        }
                    }
                    // A single-height track set does not replace a list that is already filled;
                    // for example, [1080, 720, 480] is kept when only {720} is seen.
                    if (heights.isNotEmpty() && (heights.size > 1 || state.qualityList.isEmpty())) {
                        // For example, {480, 1080, 720} becomes [1080, 720, 480].
                        state.qualityList = heights.sortedDescending()
                    }
                }
            }

            var playingHeight: Int? = null
            for (group in tracks.groups) {
                if (group.type == C.TRACK_TYPE_VIDEO) {
                    for (i in 0 until group.length) {
                        if (group.isTrackSelected(i)) {
                            val format = group.getTrackFormat(i)
                            val w = format.width
                            val h = format.height
                            playingHeight = h
                            videoSize = when (format.rotationDegrees) {
                                90, 270 -> Size(h.toFloat(), w.toFloat())
                                else -> Size(w.toFloat(), h.toFloat())
                            }
                            // This only leaves the inner loop; the check below then leaves the
                            // outer one.
                            break
                        }
                    }
                    if (playingHeight != null) break
                }
            }
            // The playing height is copied back so the state matches the actual track; a new value
            // is also a new key for VideoPlayer's quality effect.
            if (playingHeight != null && state.currentQuality != playingHeight) {
                state.currentQuality = playingHeight
            }
            // Сигнал об изменении набора треков
            state.tracksRevision++
        }
    }

    internal suspend fun updateBuffer() {
        // The duration is negative before it is known, so coercing it to 0 skips all updates;
        // 1_440_000 ms becomes 1440 s.
        val duration = exoPlayer.duration.coerceAtLeast(0L) / 1000f
        if (duration > 0) {
            if (exoPlayer.isPlaying) {
                // Position is copied only while playing; the buffer is copied whenever the
                // duration is known, for example 45 % becomes 0.45.
                state.updateTime(exoPlayer.currentPosition / 1000f, duration)
            }
            state.updateBuffer(exoPlayer.bufferedPercentage / 100f)
        }
        // Polls every second while playing and every three seconds otherwise.
        delay((if (state.isPlaying) 1000 else 3000).toDuration(DurationUnit.MILLISECONDS))
    }

    internal fun loadVideo() {
        // Without a url nothing is loaded and the previous source stays.
        state.url?.let { url ->
            val dataSourceFactory = DefaultHttpDataSource.Factory()
                .setUserAgent(state.headers.getOrDefault("User-Agent", ""))
                .setDefaultRequestProperties(state.headers)
                .setAllowCrossProtocolRedirects(true)

            // The MIME type comes from the URL's extension, so a URL ending in .srt maps to
            // SubRip; other extensions fall back to TEXT_UNKNOWN.
            val subtitleConfigurations = state.subtitles.mapIndexed { index, subtitle ->
                val mimeType = when (MimeTypeMap.getFileExtensionFromUrl(subtitle.url)) {
                    "ass" -> MimeTypes.TEXT_SSA
                    "ssa" -> MimeTypes.TEXT_SSA
                    "srt" -> MimeTypes.APPLICATION_SUBRIP
                    "vtt" -> MimeTypes.TEXT_VTT
                    "ttml" -> MimeTypes.APPLICATION_TTML
                    "xml" -> MimeTypes.APPLICATION_TTML
                    else -> MimeTypes.TEXT_UNKNOWN
                }
                MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle.url))
                    .setId((1024 + index).toString())
                    .setMimeType(mimeType)
                    .setLabel(subtitle.name)
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build()
            }

            val mediaItem = MediaItem.Builder()
                .setUri(url)
                .setSubtitleConfigurations(subtitleConfigurations)
                .build()

            // Built on each load so the current headers apply, while reusing the shared extractors
            // and ASS parser factory.
            val mediaSourceFactory = DefaultMediaSourceFactory(context, extractorsFactory)
                .setDataSourceFactory(dataSourceFactory)
                .setSubtitleParserFactory(assParserFactory)

            val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)

            exoPlayer.apply {
                // Replaces any previous source; playWhenReady follows the state, so a paused state
                // loads without starting.
                setMediaSource(mediaSource)
                prepare()
                playWhenReady = state.isPlaying
            }
        }
    }

    internal fun play() {
        when {
            state.isPlaying -> exoPlayer.play()
            else -> exoPlayer.pause()
        }
    }
    /**
     * Unlike play(), this also writes the pause into the state.
     */
    internal fun pause() {
        exoPlayer.pause()
        state.pause()
    }
    /**
     * VideoPlayer calls this on dispose; the player cannot be used afterwards.
     */
    internal fun release() {
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        exoPlayer.release()
    }
    internal fun setVolume() {
        exoPlayer.setVolume(state.volume)
    }
    internal fun setSpeed() {
        exoPlayer.setPlaybackSpeed(state.speed)
    }
    internal fun seek() {
        // A null trigger does nothing. Seconds become milliseconds, so 12.5 seeks to 12500. The
        // seek is ignored while totalTime is not positive.
        val seekPosition = state.seekTrigger ?: return
        if (state.totalTime > 0f) {
            exoPlayer.seekTo((seekPosition * 1000f).toLong())
        }
    }

    internal fun setQuality() {
        // Overrides the first video track whose height matches, for example 720 among 1080/720/480
        // picks index 1; with no match the parameters stay untouched.
        val targetHeight = state.currentQuality ?: return
        for (videoGroup in exoPlayer.currentTracks.groups) {
            if (videoGroup.type != C.TRACK_TYPE_VIDEO) continue
            for (i in 0 until videoGroup.length) {
                if (videoGroup.getTrackFormat(i).height == targetHeight) {
                    exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
                        .buildUpon()
                        .setOverrideForType(TrackSelectionOverride(videoGroup.mediaTrackGroup, i))
                        .build()
                    return
                }
            }
        }
    }

    internal fun setAudioTrack() {
        // The index counts audio groups, not tracks, and always takes a group's first track; an
        // index out of range is ignored.
        val idx = state.audioTrackIndex ?: return
        val audioGroups = exoPlayer.currentTracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }
        if (idx in audioGroups.indices) {
            exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
                .buildUpon()
                .setOverrideForType(
                    TrackSelectionOverride(audioGroups[idx].mediaTrackGroup, 0))
                .build()
        }
    }

    internal fun setSubtitleTrack() {
        // Old text overrides are cleared first so an earlier choice does not linger. A null
        // selection disables text tracks.
        val builder = exoPlayer.trackSelectionParameters.buildUpon()
        builder.clearOverridesOfType(C.TRACK_TYPE_TEXT)
        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, state.selectedSubtitlesTrack == null)
        state.selectedSubtitlesTrack?.let { trackName ->
            val subtitleGroup = exoPlayer.currentTracks.groups.find { group ->
                group.type == C.TRACK_TYPE_TEXT && group.getTrackFormat(0).label == trackName
            }
            subtitleGroup?.let {
                builder.setOverrideForType(TrackSelectionOverride(it.mediaTrackGroup, 0))
            }
        }
        exoPlayer.trackSelectionParameters = builder.build()
    }
}
