// Stand-in for io.github.peerless2012 ass-media's AssHandler, a subtitle renderer with native code
// that no registry here serves. It renders nothing itself: media3's own text renderer shows the
// cues that AssSubtitleParserFactory's parsers give.
package io.github.peerless2012.ass.media

import androidx.media3.common.Player
import io.github.peerless2012.ass.media.type.AssRenderType

class AssHandler(val renderType: AssRenderType) {
    var player: Player? = null
        private set

    fun init(player: Player) {
        this.player = player
    }
}
