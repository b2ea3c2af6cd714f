/*
 * Builds the Material colour scheme from three preference flows. They are collected with the
 * lifecycle, so the theme recomposes whenever one of these settings changes. The theme setting
 * decides between light and dark. Dynamic colours then win if they are switched on and the system
 * offers them; otherwise the chosen palette supplies its light or dark scheme.
 */
package org.cyvolor.shikiapp.shared.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.cyvolor.shikiapp.shared.utils.isDynamicColorAvailable

/** The theme of the settings: light or dark, and dynamic colours where on, else the palette's. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val theme by preferences.theme.collectAsStateWithLifecycle()
    val dynamicColors by preferences.dynamicColors.collectAsStateWithLifecycle()
    val palette by preferences.colorPaletteFlow.collectAsStateWithLifecycle()
    // SYSTEM follows the device's dark mode as it is at each composition, so the theme changes
    // when the device's mode changes.
    val dark = when (theme) {
        Theme.SYSTEM -> isSystemInDarkTheme()
        Theme.LIGHT -> false
        Theme.DARK -> true
    }
    val context = LocalContext.current
    val colorScheme = when {
        // With dynamic colours switched on but the device too old, the palette is used instead.
        // For example, DARK on an Android 11 device gives palette.dark.
        dynamicColors && isDynamicColorAvailable() ->
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        dark -> palette.dark
        else -> palette.light
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
