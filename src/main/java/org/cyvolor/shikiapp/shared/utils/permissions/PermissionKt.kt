@file:JvmName("PermissionKt")

package org.cyvolor.shikiapp.shared.utils.permissions

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect

@Composable
fun rememberPermissionState(permission: String): PermissionState {
    val context = LocalContext.current
    // One state per permission string, rebuilt only when the string changes.
    val state = remember(permission) { Permission(context, permission) }

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = remember(state) { { _: Boolean -> state.refresh() } }
    )

    LifecycleResumeEffect(permission, launcher) {
        // Rechecking on resume picks up changes made in system settings.
        if (!state.isGranted) state.refresh()
        // Only the first launcher is attached.
        if (state.launcher == null) { state.launcher = launcher }
        onPauseOrDispose {  }
    }

    return state
}
