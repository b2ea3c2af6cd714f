/*
 * Holds the app's fixed choices, each with a string resource for its title. Palette also carries
 * the light and dark colour schemes that AppTheme falls back on.
 */
package org.cyvolor.shikiapp.shared.utils.enums

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.jetbrains.compose.resources.StringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.*

enum class Theme(val title: StringResource) {
    SYSTEM(Res.string.text_theme_system),
    LIGHT(Res.string.text_theme_light),
    DARK(Res.string.text_theme_dark)
}

enum class ListView(val title: StringResource) {
    LIST(Res.string.text_list_view_list),
    GRID(Res.string.text_list_view_grid)
}

/** The app theme's colours where dynamic colours are off. */
enum class Palette(val title: StringResource, val light: ColorScheme, val dark: ColorScheme) {
    /**
     * Only primary, secondary and tertiary are set. lightColorScheme and darkColorScheme fill
     * every other colour role with their defaults.
     */
    VIOLET(
        Res.string.text_palette_violet,
        lightColorScheme(primary = Color(0xFF6750A4), secondary = Color(0xFF625B71), tertiary = Color(0xFF7D5260)),
        darkColorScheme(primary = Color(0xFFD0BCFF), secondary = Color(0xFFCCC2DC), tertiary = Color(0xFFEFB8C8))
    ),
    OCEAN(
        Res.string.text_palette_ocean,
        lightColorScheme(primary = Color(0xFF00658E), secondary = Color(0xFF4F616E), tertiary = Color(0xFF63597C)),
        darkColorScheme(primary = Color(0xFF8ACEFF), secondary = Color(0xFFB6C9D8), tertiary = Color(0xFFCDC0E9))
    )
}

/** The bottom bar's tabs. */
enum class Menu(val title: StringResource, val route: Screen, val icon: ImageVector) {
    /**
     * The Catalog route is built with its default linked type, ANIME.
     */
    CATALOG(Res.string.text_menu_catalog, Screen.Catalog(), Icons.AutoMirrored.Filled.List),
    PROFILE(Res.string.text_menu_profile, Screen.Profile, Icons.Filled.Person)
}

enum class LinkedType(val title: StringResource) {
    ANIME(Res.string.text_anime),
    MANGA(Res.string.text_manga),
    CHARACTER(Res.string.text_characters);

    companion object {
        /** The types that user lists exist for. */
        val userRatesType = listOf(ANIME, MANGA)
    }
}

/**
 * titleManga is given only for WATCHING and REWATCHING. For the other statuses it is null, such as
 * for PLANNED or DROPPED, and titleAnime is the only title.
 */
enum class WatchStatus(val titleAnime: StringResource, val titleManga: StringResource? = null) {
    PLANNED(Res.string.text_status_planned),
    WATCHING(Res.string.text_status_watching, Res.string.text_status_reading),
    REWATCHING(Res.string.text_status_rewatching, Res.string.text_status_rereading),
    COMPLETED(Res.string.text_status_completed),
    ON_HOLD(Res.string.text_status_on_hold),
    DROPPED(Res.string.text_status_dropped)
}
