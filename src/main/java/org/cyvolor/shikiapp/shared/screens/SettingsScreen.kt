/*
 * Builds the settings dialog as a lazy list of preference rows grouped under three headers: view,
 * list behaviour and system. Every row reads its current value from a state collected from a
 * `preferences` flow and writes changes back through the matching `preferences` setter. The new
 * value then comes back through the same flow and recomposes the row, so the screen keeps no copy
 * of any setting. A saveable flag links the deeplink row at the end of the list to a separate
 * `DeeplinkScreen` drawn beside the dialog.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.zhanghai.compose.preference.Preference
import me.zhanghai.compose.preference.ProvidePreferenceLocals
import me.zhanghai.compose.preference.preferenceCategory
import me.zhanghai.compose.preference.SwitchPreference
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.ui.templates.AnimatedDialogScreen
import org.cyvolor.shikiapp.shared.ui.templates.ListPreference
import org.cyvolor.shikiapp.shared.utils.CACHE_LIST
import org.cyvolor.shikiapp.shared.utils.data.preferences.rememberAppPreferences
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.ListView
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.Palette
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus
import org.cyvolor.shikiapp.shared.utils.isDynamicColorAvailable
import org.cyvolor.shikiapp.shared.utils.ui.rememberWindowSize
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.preference_app_lists_behaviour
import shikiapp.composeapp.generated.resources.preference_app_system
import shikiapp.composeapp.generated.resources.preference_app_view
import shikiapp.composeapp.generated.resources.preference_cache_size
import shikiapp.composeapp.generated.resources.preference_cache_size_mb
import shikiapp.composeapp.generated.resources.preference_clear_cache
import shikiapp.composeapp.generated.resources.preference_color_palette
import shikiapp.composeapp.generated.resources.preference_dynamic_colors
import shikiapp.composeapp.generated.resources.preference_episode_auto_add
import shikiapp.composeapp.generated.resources.preference_episode_auto_add_summary
import shikiapp.composeapp.generated.resources.preference_list_view
import shikiapp.composeapp.generated.resources.preference_remember_catalog_order
import shikiapp.composeapp.generated.resources.preference_show_user_rate_list_size
import shikiapp.composeapp.generated.resources.preference_start_page
import shikiapp.composeapp.generated.resources.preference_theme
import shikiapp.composeapp.generated.resources.preference_user_rates_start_status
import shikiapp.composeapp.generated.resources.preference_user_rates_start_type
import shikiapp.composeapp.generated.resources.text_settings

/**
 * `isVisible` only drives the dialog's animated visibility and `onBack` is handed to it as the
 * back action. Hiding the dialog does not reset the deeplink flag, so `DeeplinkScreen` is
 * controlled on its own.
 */
@Composable
fun SettingsScreen(
    isVisible: Boolean,
    onBack: () -> Unit
) {
    // Each setting is collected with lifecycle awareness, so collection pauses while the screen is
    // below its started state. The `by` delegates read the latest value on every recomposition, so
    // rows always show what the preference store last emitted.
    val startPage by preferences.startPageFlow.collectAsStateWithLifecycle()
    val listView by preferences.listViewFlow.collectAsStateWithLifecycle()
    val episodeAutoAdd by preferences.episodeAutoAddFlow.collectAsStateWithLifecycle()
    val rememberCatalogOrder by preferences.rememberCatalogOrderFlow.collectAsStateWithLifecycle()
    val showUserRateListSize by preferences.showUserRateListSizeFlow.collectAsStateWithLifecycle()
    val userRatesStartType by preferences.userRatesStartTypeFlow.collectAsStateWithLifecycle()
    val userRatesStartWatchStatus by preferences.userRatesStartWatchStatusFlow.collectAsStateWithLifecycle()
    val cache by preferences.cacheFlow.collectAsStateWithLifecycle()
    val theme by preferences.theme.collectAsStateWithLifecycle()
    val dynamicColors by preferences.dynamicColors.collectAsStateWithLifecycle()
    val colorPalette by preferences.colorPaletteFlow.collectAsStateWithLifecycle()

    // This is read again on every recomposition, so a window resize that crosses the compact
    // threshold adds or removes the list-view row below.
    val isCompact = rememberWindowSize().isCompact()

    // `rememberSaveable` keeps the deeplink screen open across configuration changes and state
    // restoration, where a plain `remember` would close it.
    var showDeeplink by rememberSaveable { mutableStateOf(false) }

    // The padding values the dialog passes to its content lambda are forwarded to the list below,
    // so the rows are laid out inside the area the dialog reserves.
    AnimatedDialogScreen(
        visible = isVisible,
        title = stringResource(Res.string.text_settings),
        onBack = onBack
    ) { paddingValues ->
        ProvidePreferenceLocals(
            rememberAppPreferences()
        ) {
            LazyColumn(
                modifier = Modifier
                    .padding(paddingValues)
            ) {
                // Category headers need distinct keys inside one `LazyColumn`, and the three used
                // here ("app_view", "app_lists_behaviour", "app_system") are all different. The
                // plain `item` rows carry no keys and are tracked by position.
                preferenceCategory(
                    key = "app_view",
                    title = { Text(text = stringResource(Res.string.preference_app_view)) }
                )
                item {
                    // The setter reference only writes the chosen `Theme`. The summary updates
                    // when `theme` re-emits, not directly from the click. `valueToText` labels
                    // each choice in the picker with its own title, while the summary shows the
                    // title of the current value.
                    ListPreference(
                        value = theme,
                        onValueChange = preferences::setTheme,
                        values = Theme.entries,
                        title = { Text(text = stringResource(Res.string.preference_theme)) },
                        summary = {
                            Text(text = stringResource(theme.title))
                        },
                        valueToText = { AnnotatedString(stringResource(it.title)) }
                    )
                }

                item {
                    // When `isDynamicColorAvailable()` is false the switch is disabled but still
                    // shows the stored `dynamicColors` value.
                    SwitchPreference(
                        value = dynamicColors,
                        onValueChange = preferences::setDynamicColors,
                        title = { Text(text = stringResource(Res.string.preference_dynamic_colors)) },
                        enabled = isDynamicColorAvailable()
                    )
                }

                item {
                    // The palette picker is disabled whenever dynamic colors are switched on, so
                    // it can only be changed after the switch above is turned off. This holds even
                    // on a device where that switch is itself disabled.
                    ListPreference(
                        value = colorPalette,
                        onValueChange = preferences::setColorPalette,
                        values = Palette.entries,
                        title = { Text(text = stringResource(Res.string.preference_color_palette)) },
                        summary = {
                            Text(text = stringResource(colorPalette.title))
                        },
                        valueToText = { AnnotatedString(stringResource(it.title)) },
                        enabled = !dynamicColors
                    )
                }

                preferenceCategory(
                    key = "app_lists_behaviour",
                    title = { Text(text = stringResource(Res.string.preference_app_lists_behaviour)) }
                )

                item {
                    // The choices here are every `Menu` entry, and the summary shows the title of
                    // the stored start page.
                    ListPreference(
                        value = startPage,
                        onValueChange = preferences::setStartPage,
                        values = Menu.entries,
                        title = { Text(text = stringResource(Res.string.preference_start_page)) },
                        summary = {
                            Text(text = stringResource(startPage.title))
                        },
                        valueToText = { AnnotatedString(stringResource(it.title)) }
                    )
                }

                // The list-view choice is offered only in compact windows. In a wider window the
                // row is not emitted at all, but the stored `listView` value is left unchanged.
                if (isCompact) {
                    item {
                        ListPreference(
                            value = listView,
                            onValueChange = preferences::setListView,
                            values = ListView.entries,
                            title = { Text(text = stringResource(Res.string.preference_list_view)) },
                            summary = {
                                Text(text = stringResource(listView.title))
                            },
                            valueToText = { AnnotatedString(stringResource(it.title)) }
                        )
                    }
                }

                // Unlike the other pickers, this one offers `LinkedType.userRatesType` rather than
                // all entries, so only that subset can be chosen here.
                item {
                    ListPreference(
                        value = userRatesStartType,
                        onValueChange = preferences::setUserRatesStartType,
                        values = LinkedType.userRatesType,
                        title = { Text(text = stringResource(Res.string.preference_user_rates_start_type)) },
                        summary = {
                            Text(text = stringResource(userRatesStartType.title))
                        },
                        valueToText = { AnnotatedString(stringResource(it.title)) }
                    )
                }

                // The summary and the picker labels use the same format, so the selected value
                // reads the same way in both places.
                item {
                    ListPreference(
                        value = userRatesStartWatchStatus,
                        onValueChange = preferences::setUserRatesStartWatchStatus,
                        values = WatchStatus.entries,
                        title = { Text(text = stringResource(Res.string.preference_user_rates_start_status)) },
                        summary = {
                            Text(
                                text = buildString {
                                    // The anime title always appears. The manga title is added in
                                    // parentheses only when `titleManga` is non-null, so titles
                                    // "A" and "B" give "A (B)" and a null manga title gives just
                                    // "A".
                                    append(stringResource(userRatesStartWatchStatus.titleAnime))
                                    userRatesStartWatchStatus.titleManga?.let { res ->
                                        append(" (${stringResource(res)})")
                                    }
                                }
                            )
                        },
                        valueToText = {
                            AnnotatedString(buildString {
                                // This repeats the summary's formatting for each `WatchStatus` in
                                // the picker.
                                append(stringResource(it.titleAnime))
                                it.titleManga?.let { res ->
                                    append(" (${stringResource(res)})")
                                }
                            })
                        }
                    )
                }

                item {
                    SwitchPreference(
                        value = rememberCatalogOrder,
                        onValueChange = preferences::setRememberCatalogOrder,
                        title = { Text(text = stringResource(Res.string.preference_remember_catalog_order)) }
                    )
                }

                item {
                    SwitchPreference(
                        value = showUserRateListSize,
                        onValueChange = preferences::setShowUserRateListSize,
                        title = { Text(text = stringResource(Res.string.preference_show_user_rate_list_size)) }
                    )
                }

                // Only available when signed in
                item {
                    // `enabled` is computed from `preferences.token` each time this item composes
                    // and is not collected as a flow like the other settings. The summary text is
                    // fixed and does not depend on the switch value.
                    SwitchPreference(
                        value = episodeAutoAdd,
                        onValueChange = preferences::setEpisodeAutoAdd,
                        title = { Text(text = stringResource(Res.string.preference_episode_auto_add)) },
                        enabled = preferences.token != null,
                        summary = { Text(text = stringResource(Res.string.preference_episode_auto_add_summary)) }
                    )
                }

                preferenceCategory(
                    key = "app_system",
                    title = { Text(text = stringResource(Res.string.preference_app_system)) }
                )

                item {
                    Preference(
                        title = { Text(text = stringResource(Res.string.preference_clear_cache)) }
                    )
                }

                item {
                    // `cache` is passed as the format argument of `preference_cache_size_mb`, so a
                    // stored value of 100 shows the resource filled in with 100. Each choice in
                    // `CACHE_LIST` is formatted the same way in the picker.
                    ListPreference(
                        value = cache,
                        values = CACHE_LIST,
                        onValueChange = preferences::setCache,
                        title = { Text(text = stringResource(Res.string.preference_cache_size)) },
                        summary = { Text(text = stringResource(Res.string.preference_cache_size_mb, cache)) },
                        valueToText = {
                            AnnotatedString(
                                text = stringResource(Res.string.preference_cache_size_mb, it)
                            )
                        }
                    )
                }

                // This row is emitted last, after the system category. Its callback only sets the
                // saveable flag and leaves the settings dialog open underneath.
                deeplinkSetting { showDeeplink = true }
            }
        }
    }

    // `DeeplinkScreen` is composed outside `AnimatedDialogScreen`, so it is shown whenever the
    // flag is true, whatever `isVisible` is. Its dismiss callback clears the flag, which is the
    // only place it is reset.
    DeeplinkScreen(isVisible = showDeeplink) {
        // Resetting the flag here also clears the saved value, so the deeplink screen stays closed
        // after the state is restored.
        showDeeplink = false
    }
}
