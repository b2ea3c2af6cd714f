/*
 * Describes a runtime permission's status and the actions screens can take on it, and leaves the
 * platform work to implementations.
 */
package org.cyvolor.shikiapp.shared.utils.permissions

/** A runtime permission as the screens see it. */
interface PermissionState {
    val isGranted: Boolean
    val showRationale: Boolean
    fun launchRequest()
    fun refresh()
    fun openSettings()
}
