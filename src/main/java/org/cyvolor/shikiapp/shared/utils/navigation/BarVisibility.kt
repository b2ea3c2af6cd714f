/*
 * Holds whether the bottom bar shows, as Compose state that only hide and show can change. A
 * composition local offers it to the UI tree.
 */
package org.cyvolor.shikiapp.shared.utils.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

/** Whether the bottom bar shows; the screens hide it while their dialogs are open. */
class BarVisibility {
    var isVisible by mutableStateOf(true)
        private set

    fun hide() {
        isVisible = false
    }

    fun show() {
        isVisible = true
    }
}

/**
 * A static local: when no provider is higher up, readers get the default instance made here.
 */
val LocalBarVisibility = staticCompositionLocalOf { BarVisibility() }
