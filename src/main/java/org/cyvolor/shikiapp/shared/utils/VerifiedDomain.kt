/*
 * Tracks whether Android lets this app handle links to the site's host, and opens the system
 * screen where the user can change that. VerifiedDomain holds the answer in Compose state, so
 * screens that read isVerified recompose when refresh finds a change. rememberVerifiedDomain keeps
 * one instance per Context and refreshes it on every resume, so returning from the settings screen
 * updates the answer.
 */
package org.cyvolor.shikiapp.shared.utils

import android.content.Context
import android.content.Intent
import android.content.pm.verify.domain.DomainVerificationManager
import android.content.pm.verify.domain.DomainVerificationUserState
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import org.cyvolor.shikiapp.shared.network.client.ApiRoutes

/** Whether the site's links open in this app, checked again whenever the screen resumes. */
class VerifiedDomain(private val context: Context) {
    /**
     * Checked once when the object is built; after that, only refresh changes it.
     */
    private var verified by mutableStateOf(check())

    fun isVerified(): Boolean = verified

    fun refresh() {
        verified = check()
    }

    /** Opens the system's open-by-default settings of this app. */
    fun onSettingsLaunch() {
        // The open-by-default screen exists from Android 12. Older systems get the app's general
        // details screen instead.
        val action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS
        else Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not an activity.
        context.startActivity(
            Intent(action, Uri.parse("package:${context.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    // Before Android 12 an app link opens in the app that declares it.
    private fun check(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        // A missing service or a missing user state counts as not verified.
        val state = context.getSystemService(DomainVerificationManager::class.java)
            ?.getDomainVerificationUserState(context.packageName) ?: return false
        // The host comes from baseUrl. A host absent from the map gives null, which is in neither
        // listed state and so counts as not verified. Verification by the system and selection by
        // the user both count.
        return state.hostToStateMap[Uri.parse(ApiRoutes.baseUrl).host] in
            listOf(DomainVerificationUserState.DOMAIN_STATE_VERIFIED, DomainVerificationUserState.DOMAIN_STATE_SELECTED)
    }
}

@Composable
fun rememberVerifiedDomain(): VerifiedDomain {
    val context = LocalContext.current
    val domain = remember(context) { VerifiedDomain(context) }
    // Runs refresh each time the lifecycle reaches resumed. That includes the first resume, so a
    // freshly built instance is checked twice.
    LifecycleResumeEffect(domain) {
        domain.refresh()
        // There is nothing to undo on pause; the effect requires this block.
        onPauseOrDispose { }
    }
    return domain
}
