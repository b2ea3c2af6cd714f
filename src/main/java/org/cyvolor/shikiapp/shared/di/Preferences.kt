/*
 * Keeps the user's settings in one private SharedPreferences file and exposes each as a StateFlow.
 * Every setting is a Setting holding its key, a parser from the stored string and a default; its
 * flow is seeded from storage once, and set writes the string and then updates the flow. The
 * global preferences must be assigned, by the application's onCreate, before any read. The token
 * sits beside them as a plain nullable string without a flow.
 */
package org.cyvolor.shikiapp.shared.di

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.ListView
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.Palette
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus

/** The app's one preference store; the application makes it when it starts. */
lateinit var preferences: AppPreferences

/**
 * The user's settings, kept in the app's SharedPreferences. Each one is a StateFlow that its
 * setter stores and updates at once.
 */
class AppPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * Inner so it can reach prefs. The stored value is read only here, when AppPreferences is
     * built, so writes to the file that bypass set never reach the flow.
     */
    private inner class Setting<T>(private val key: String, read: (String) -> T?, default: T) {
        // A missing key or a string the parser rejects yields the default; for example a stored
        // "yes" under a boolean key fails the strict parse and gives its default.
        val flow = MutableStateFlow(prefs.getString(key, null)?.let(read) ?: default)
        fun set(value: T) {
            // Everything is stored through toString(): an enum keeps its name, which enum() later
            // matches exactly, so renaming a constant sends old stored values back to the default.
            // apply() writes in the background, while the flow changes at once.
            prefs.edit().putString(key, value.toString()).apply()
            flow.value = value
        }
    }

    private inline fun <reified E : Enum<E>> enum(key: String, default: E) =
        Setting(key, { name -> enumValues<E>().find { it.name == name } }, default)

    /**
     * Only the exact strings "true" and "false" parse.
     */
    private fun boolean(key: String, default: Boolean) = Setting(key, String::toBooleanStrictOrNull, default)

    private val startPage = enum("start_page", Menu.PROFILE)
    private val listView = enum("list_view", ListView.LIST)
    private val episodeAutoAdd = boolean("episode_auto_add", false)
    private val rememberCatalogOrder = boolean("remember_catalog_order", false)
    private val showUserRateListSize = boolean("show_user_rate_list_size", true)
    private val userRatesStartType = enum("user_rates_start_type", LinkedType.ANIME)
    private val userRatesStartWatchStatus = enum("user_rates_start_watch_status", WatchStatus.WATCHING)
    /**
     * Megabytes for the image disk cache; a stored non-number falls back to 128.
     */
    private val cache = Setting("cache", String::toIntOrNull, 128)
    private val themeSetting = enum("theme", Theme.SYSTEM)
    private val dynamicColorsSetting = boolean("dynamic_colors", false)
    private val colorPalette = enum("color_palette", Palette.VIOLET)

    val startPageFlow: StateFlow<Menu> = startPage.flow
    val listViewFlow: StateFlow<ListView> = listView.flow
    val episodeAutoAddFlow: StateFlow<Boolean> = episodeAutoAdd.flow
    val rememberCatalogOrderFlow: StateFlow<Boolean> = rememberCatalogOrder.flow
    val showUserRateListSizeFlow: StateFlow<Boolean> = showUserRateListSize.flow
    val userRatesStartTypeFlow: StateFlow<LinkedType> = userRatesStartType.flow
    val userRatesStartWatchStatusFlow: StateFlow<WatchStatus> = userRatesStartWatchStatus.flow
    val cacheFlow: StateFlow<Int> = cache.flow
    val theme: StateFlow<Theme> = themeSetting.flow
    val dynamicColors: StateFlow<Boolean> = dynamicColorsSetting.flow
    val colorPaletteFlow: StateFlow<Palette> = colorPalette.flow

    fun setStartPage(value: Menu) = startPage.set(value)
    fun setListView(value: ListView) = listView.set(value)
    fun setEpisodeAutoAdd(value: Boolean) = episodeAutoAdd.set(value)
    fun setRememberCatalogOrder(value: Boolean) = rememberCatalogOrder.set(value)
    fun setShowUserRateListSize(value: Boolean) = showUserRateListSize.set(value)
    fun setUserRatesStartType(value: LinkedType) = userRatesStartType.set(value)
    fun setUserRatesStartWatchStatus(value: WatchStatus) = userRatesStartWatchStatus.set(value)
    fun setCache(value: Int) = cache.set(value)
    fun setTheme(value: Theme) = themeSetting.set(value)
    fun setDynamicColors(value: Boolean) = dynamicColorsSetting.set(value)
    fun setColorPalette(value: Palette) = colorPalette.set(value)

    /** The signed-in user's token; null when signed out. */
    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()
}
