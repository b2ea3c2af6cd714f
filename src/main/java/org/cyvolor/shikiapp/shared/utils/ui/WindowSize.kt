/*
 * Gives screens the current screen width in dp, read from the configuration, together with a
 * compact check against 600 dp.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class WindowSize(val width: Dp) {
    /** A phone held upright: narrower than 600 dp. */
    fun isCompact() = width < 600.dp
}

@Composable
fun rememberWindowSize(): WindowSize {
    val width = LocalConfiguration.current.screenWidthDp
    // A new WindowSize is built only when the width changes, for example on rotation.
    return remember(width) { WindowSize(width.dp) }
}
