// Stand-in for ass-media's media3 extensions (see AssHandler.kt): subtitles in MKV files go
// through the given parser factory, and media3's default renderers show the cues.
package io.github.peerless2012.ass.media.kt

import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ExtractorsFactory
import io.github.peerless2012.ass.media.AssHandler
import io.github.peerless2012.ass.media.parser.AssSubtitleParserFactory

fun DefaultExtractorsFactory.withAssMkvSupport(
    parserFactory: AssSubtitleParserFactory,
    handler: AssHandler
): ExtractorsFactory = setSubtitleParserFactory(parserFactory)

fun DefaultRenderersFactory.withAssSupport(handler: AssHandler): RenderersFactory = this
