package org.cyvolor.shikiapp.shared.events

/** What the video player tells its owner. */
sealed interface PlayerEvent {
    /** The user paused. */
    data object Pause : PlayerEvent

    /** The current source failed: the owner picks the next one. */
    data object PlayNext : PlayerEvent
}
