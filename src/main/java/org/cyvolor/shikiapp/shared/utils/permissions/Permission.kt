/*
 * Tracks one runtime permission as Compose snapshot state, so the UI recomposes when isGranted or
 * showRationale changes. Every call to hasPermission recomputes both flags.
 * rememberPermissionState creates one Permission per permission string and registers a request
 * launcher whose result calls refresh. On each resume it re-checks the grant and attaches the
 * launcher. launchRequest launches only once a launcher is attached, and while showRationale is
 * true it opens the app's settings page instead of asking again.
 */
package org.cyvolor.shikiapp.shared.utils.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect

class Permission(
    private val context: Context,
    private val permission: String,
) : PermissionState {

    // Must be initialized before isGranted, since hasPermission() writes it
    override var showRationale by mutableStateOf(false)

    /**
     * The initial value is read at construction; that call also sets showRationale.
     */
    override var isGranted: Boolean by mutableStateOf(hasPermission())

    /**
     * rememberPermissionState sets this on the first resume; until then the safe call in
     * launchRequest skips the request.
     */
    internal var launcher: ActivityResultLauncher<String>? = null

    override fun launchRequest() {
        if (showRationale) {
            openSettings()
        } else {
            launcher?.launch(permission)
        }
    }

    override fun refresh() { isGranted = hasPermission() }

    override fun openSettings() {
        val intent =
            Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            )
                .apply {
                    // NEW_TASK lets startActivity work when context is not an Activity.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // A "package" URI with this app's name opens its own details page.
                    data = Uri.fromParts("package", context.packageName, null)
                }

        context.startActivity(intent)
    }

    private fun hasPermission(): Boolean {
        val granted =
            if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                // From TIRAMISU on it can't be granted, so it counts as granted without a check.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                        PackageManager.PERMISSION_GRANTED ==
                        ContextCompat.checkSelfPermission(context, permission)
            } else {
                PackageManager.PERMISSION_GRANTED ==
                        ContextCompat.checkSelfPermission(context, permission)
            }
        // This is true only when the permission is denied and an Activity can be found; otherwise
        // it stays false.
        showRationale =
            if (granted)
                false
            else
                findActivity(context)?.let {
                    ActivityCompat.shouldShowRequestPermissionRationale(it, permission)
                } ?: false
        return granted
    }

    private fun findActivity(context: Context): Activity? {
        var currentContext = context
        // Walks down the baseContext chain and stops at the first Activity; it returns null once a
        // context that is not a wrapper is reached.
        while (currentContext is ContextWrapper) {
            if (currentContext is Activity) return currentContext
            currentContext = currentContext.baseContext
        }
        return null
    }
}

@Composable
fun rememberPermissionState(permission: String): PermissionState {
    val context = LocalContext.current
    // Keyed on permission only, so a new permission string makes a new Permission, while a changed
    // context does not.
    val state = remember(permission) { Permission(context, permission) }

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = remember(state) { { _: Boolean -> state.refresh() } }
    )

    // Runs on every resume, so a grant changed in settings is picked up on return; the launcher is
    // attached only once.
    LifecycleResumeEffect(permission, launcher) {
        if (!state.isGranted) state.refresh()
        if (state.launcher == null) { state.launcher = launcher }
        // There is nothing to undo on pause or dispose.
        onPauseOrDispose { }
    }

    return state
}
