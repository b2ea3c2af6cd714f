/*
 * Declares the link-opening action and an expect factory that each platform implements to remember
 * its handler.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import androidx.compose.runtime.Composable

/** What the screens ask of the platform. */
interface IAction {
    /** Opens a link on the site, given as a path or a full URL. */
    fun onOpenLink(url: String)
}

@Composable
expect fun rememberLinkHandler(): IAction
