/*
 * Plays media from a local HttpServer through VideoPlayer and its state: a generated minute of
 * silent WAV with SRT and VTT subtitles, and a missing file. play() composes the player and sets
 * subtitles, URL, playing and speed on the state. It then steps the Compose clock and main looper
 * until a condition holds, so each test steers the player from inside that condition. Events the
 * player sends to its owner are collected in events and checked last.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import org.cyvolor.shikiapp.shared.events.PlayerEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Filled by the callback passed to rememberVideoPlayerState.
     */
    private val events = mutableListOf<PlayerEvent>()
    /**
     * Set during composition in play(), so only valid after play() has started.
     */
    private lateinit var state: VideoPlayerState

    /** A minute of 8 kHz 16-bit mono silence: long enough to be seen playing. */
    private val wav = ByteArrayOutputStream().also { out ->
        val data = 60 * 8000 * 2
        DataOutputStream(out).apply {
            // Writes the n low bytes of v, least significant first, as the WAV header wants.
            fun le(v: Int, n: Int) = repeat(n) { write(v shr (8 * it)) }
            // RIFF size is 36 + data = 960036; then a 16-byte fmt chunk, format 1 (PCM) and 1
            // channel.
            writeBytes("RIFF"); le(36 + data, 4); writeBytes("WAVEfmt "); le(16, 4); le(1, 2); le(1, 2)
            // Byte rate 16000 is 8000 samples × 2 bytes, block align 2 and 16 bits per sample; the
            // data chunk follows the header.
            le(8000, 4); le(16000, 4); le(2, 2); le(16, 2); writeBytes("data"); le(data, 4); write(ByteArray(data))
        }
    }.toByteArray()
    private val files = mapOf(
        "/a.wav" to wav,
        "/en.srt" to "1\n00:00:00,000 --> 00:05:00,000\nHello from SRT\n".toByteArray(),
        "/de.vtt" to "WEBVTT\n\n00:00.000 --> 05:00.000\nHallo aus VTT\n".toByteArray(),
    )
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]
            // A missing path gets 404 with length -1, which HttpServer takes as no body.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        start()
    }
    /**
     * Read after start(), so it holds the port actually bound.
     */
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    private fun play(path: String, until: () -> Boolean) {
        rule.setContent {
            state = rememberVideoPlayerState { events += it }
            VideoPlayer(state)
        }
        rule.runOnIdle {
            state.subtitles = listOf(Subtitle("$base/en.srt", "English"), Subtitle("$base/de.vtt", "Deutsch"))
            state.url = base + path
            // Speed is set after playing, so both changes reach the player together on the idle UI
            // thread.
            state.isPlaying = true
            // Slowed down, as Robolectric's audio output takes the sound as fast as it comes.
            state.speed = 0.1f
        }
        // Up to 4000 steps of 50 ms: 200 s of clock and at least 40 s of real time.
        repeat(4000) {
            if (until()) return
            rule.mainClock.advanceTimeBy(50)
            // The looper is moved by the same 50 ms as the Compose clock, so delayed posts keep
            // pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun playsToTheEndWithSubtitles() {
        // Maxima seen only while playing, to prove time and buffer advanced.
        var timeWhilePlaying = 0f
        var bufferWhilePlaying = 0f
        val cues = mutableSetOf<String>()
        play("/a.wav") {
            if (state.isPlaying) {
                timeWhilePlaying = maxOf(timeWhilePlaying, state.currentTime)
                bufferWhilePlaying = maxOf(bufferWhilePlaying, state.buffer)
            }
            // Paused once seen playing, each subtitle file's cue shows when its track is chosen;
            // then playing on from the last second brings the end.
            if (timeWhilePlaying > 0f && state.seekTrigger == null) when {
                state.isPlaying -> state.isPlaying = false
                state.selectedSubtitlesTrack == null -> state.selectedSubtitlesTrack = "English"
                "srt" !in cues -> if (shown("Hello from SRT")) cues += "srt".also { state.selectedSubtitlesTrack = "Deutsch" }
                shown("Hallo aus VTT") -> cues += "vtt".also {
                    // Seeking to one second before the end, then playing, ends the media soon.
                    state.seekTrigger = state.totalTime - 1f
                    state.isPlaying = true
                }
            }
            // The loop stops once the media has ended.
            state.videoEnded
        }
        assertEquals(setOf("srt", "vtt"), cues)
        assertTrue(state.videoEnded)
        assertFalse(state.isPlaying)
        assertFalse(state.loading)
        // 960000 bytes at 16000 bytes a second is 60 s.
        assertEquals(60f, state.totalTime, 0.1f)
        assertTrue(timeWhilePlaying > 0f)
        assertTrue(bufferWhilePlaying > 0f)
        // Setting isPlaying on the state sends no event; only pause() below sends Pause.
        assertTrue(events.isEmpty())
        rule.runOnIdle { state.pause() }
        assertEquals(listOf(PlayerEvent.Pause), events)
    }

    @Test
    fun failedSourceAsksTheOwnerForTheNext() {
        // A 404 source ends in a request for the next one instead of an error shown by the player.
        play("/missing.mp4") { events.isNotEmpty() }
        assertEquals(listOf(PlayerEvent.PlayNext), events)
        assertFalse(state.loading)
    }
}
