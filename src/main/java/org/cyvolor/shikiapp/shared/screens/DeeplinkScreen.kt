/*
 * Gives the settings a row about app links and the screen it opens. The screen shows, from the
 * state returned by rememberVerifiedDomain, whether links are verified for the app, and a button
 * that hands over to that state's onSettingsLaunch.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.zhanghai.compose.preference.Preference
import org.cyvolor.shikiapp.shared.ui.templates.AnimatedDialogScreen
import org.cyvolor.shikiapp.shared.utils.rememberVerifiedDomain
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.preference_app_links
import shikiapp.composeapp.generated.resources.preference_app_links_summary
import shikiapp.composeapp.generated.resources.text_app_links_off
import shikiapp.composeapp.generated.resources.text_app_links_on
import shikiapp.composeapp.generated.resources.text_go_to_settings_of_app

/** The settings row that opens [DeeplinkScreen]. */
fun LazyListScope.deeplinkSetting(onClick: () -> Unit) = item {
    // The row itself keeps no state; the caller decides what onClick opens.
    Preference(
        title = { Text(text = stringResource(Res.string.preference_app_links)) },
        summary = { Text(text = stringResource(Res.string.preference_app_links_summary)) },
        onClick = onClick
    )
}

/** Tells whether the site's links open in this app, with a way to the system's settings for it. */
@Composable
fun DeeplinkScreen(isVisible: Boolean, onBack: () -> Unit) {
    val appLinks = rememberVerifiedDomain()

    // AnimatedDialogScreen gets visibility and back handling from the caller, so opening or
    // closing is up to whoever owns isVisible.
    AnimatedDialogScreen(
        visible = isVisible,
        title = stringResource(Res.string.preference_app_links),
        onBack = onBack
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // isVerified() picks between the on and off texts on each composition.
            Text(
                text = stringResource(
                    if (appLinks.isVerified()) Res.string.text_app_links_on else Res.string.text_app_links_off
                )
            )
            // A method reference, so the click calls onSettingsLaunch on appLinks directly.
            FilledTonalButton(onClick = appLinks::onSettingsLaunch) {
                Text(text = stringResource(Res.string.text_go_to_settings_of_app))
            }
        }
    }
}
