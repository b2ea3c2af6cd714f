/*
 * Opens links on Android by first asking the package manager which app handles the site's working
 * base URL, then sending the requested link to that app. When the resolved handler is the system
 * chooser, no package is set and Android picks the app. If no app resolves, or starting the
 * activity throws, a localized toast is shown instead.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.shared.network.client.ApiRoutes
import org.cyvolor.shikiapp.shared.utils.extensions.showToast
import org.cyvolor.shikiapp.shared.utils.extensions.toFullUrl
import org.jetbrains.compose.resources.getString
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_error_open_link
import shikiapp.composeapp.generated.resources.text_no_browser

class AndroidLinkHandler(
    private val context: Context
) : IAction {

    override fun onOpenLink(url: String) {
        // Find the app that handles the site's base URL and open the link there
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(ApiRoutes.workingBaseUrl)
        )
        val packageManager: PackageManager = context.packageManager
        // ResolveInfoFlags exists only from API 33; older releases use the deprecated int-flag
        // overload with the same MATCH_DEFAULT_ONLY filter.
        val browserInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.resolveActivity(
                intent,
                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.resolveActivity(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
        }

        // Null when no app can view the base URL, so there is nothing to pin the link to. With no
        // default handler it is the system chooser ("android"): the link is left unpinned for it.
        if (browserInfo != null) {
            try {
                // NEW_TASK is required when starting an activity from a non-Activity context such
                // as the application context; a pinned package that cannot open the URL throws and
                // lands in the catch below.
                Intent(Intent.ACTION_VIEW, Uri.parse(url.toFullUrl()))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setPackage(browserInfo.activityInfo.packageName.takeUnless { it == "android" })
                    .also { context.startActivity(it) }
            } catch (e: Exception) {
                // getString is a suspend call, so the toast runs in a coroutine: the context's
                // lifecycle scope if it has one, otherwise a new MainScope.
                val scope = (context as? LifecycleOwner)?.lifecycleScope ?: MainScope()
                scope.launch {
                    val error = getString(Res.string.text_error_open_link)
                    context.showToast(error)
                }
            }
        } else {
            val scope = (context as? LifecycleOwner)?.lifecycleScope ?: MainScope()
            scope.launch {
                val error = getString(Res.string.text_no_browser)
                context.showToast(error)
            }
        }
    }
}
