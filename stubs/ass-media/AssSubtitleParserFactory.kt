// Stand-in for ass-media's parser factory (see AssHandler.kt): hands ASS/SSA, SRT, VTT and TTML
// on to media3's own parsers, so their cues still arrive.
package io.github.peerless2012.ass.media.parser

import androidx.media3.extractor.text.DefaultSubtitleParserFactory
import androidx.media3.extractor.text.SubtitleParser
import io.github.peerless2012.ass.media.AssHandler

class AssSubtitleParserFactory(val handler: AssHandler) : SubtitleParser.Factory by DefaultSubtitleParserFactory()
