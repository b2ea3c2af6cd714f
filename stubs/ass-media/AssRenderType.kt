// Stand-in for ass-media's render types (see AssHandler.kt): only the one the app asks for.
package io.github.peerless2012.ass.media.type

enum class AssRenderType { EFFECTS_OPEN_GL }
