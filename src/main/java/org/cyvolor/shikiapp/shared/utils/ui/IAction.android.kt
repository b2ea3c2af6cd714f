/*
 * Supplies the Android link handler to Compose, keeping one instance per context and building it
 * on the application context.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
actual fun rememberLinkHandler(): IAction {
    val context = LocalContext.current
    return remember(context) {
        AndroidLinkHandler(
            context.applicationContext
        )
    }
}
