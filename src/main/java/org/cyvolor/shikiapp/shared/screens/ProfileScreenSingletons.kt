/*
 * Holds fixed composable contents for the profile screen's buttons and sign-out dialog as lambdas
 * stored in one object. Button contents take a RowScope receiver because Material3 buttons lay out
 * their content in a row; each lambda resolves its own strings when it runs, not when the object
 * is created.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.cyvolor.shikiapp.shared.ui.theme.Icons
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_confirm
import shikiapp.composeapp.generated.resources.text_dismiss
import shikiapp.composeapp.generated.resources.text_login
import shikiapp.composeapp.generated.resources.text_repeat_the_loading
import shikiapp.composeapp.generated.resources.text_sure_to_logout
import shikiapp.composeapp.generated.resources.text_to_settings

/**
 * Shared composable contents of the profile screen's buttons and logout dialog. Named apart from
 * the Compose compiler's own ComposableSingletons$ProfileScreenKt class for ProfileScreen.kt.
 */
object ProfileScreenSingletons {
    /**
     * Kept in an object so every use gets the same lambda instance. The label is resolved inside
     * it, so the text follows the current locale on recomposition.
     */
    internal val loginButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.text_login))
        VectorIcon(Icons.keyboardArrowRight)
    }

    /**
     * Same trailing arrow as the login content, so the two buttons differ only in label.
     */
    internal val toSettingsButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.text_to_settings))
        VectorIcon(Icons.keyboardArrowRight)
    }

    /**
     * Text only, with no icon.
     */
    internal val repeatLoadingLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.text_repeat_the_loading))
    }

    /**
     * Takes no RowScope receiver, so it fits a plain content slot rather than a row of button
     * content.
     */
    internal val settingsIcon: @Composable () -> Unit = {
        VectorIcon(Icons.settings)
    }

    /**
     * Plain text label for a dialog's confirm button, in the RowScope form a TextButton's content
     * slot takes.
     */
    internal val confirmLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.text_confirm))
    }

    /**
     * Dismiss counterpart of confirmLabel, built the same way.
     */
    internal val dismissLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.text_dismiss))
    }

    /**
     * bodyLarge is read from MaterialTheme during composition, so the text follows the active
     * theme.
     */
    internal val logoutQuestionText: @Composable () -> Unit = {
        Text(
            text = stringResource(Res.string.text_sure_to_logout),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
