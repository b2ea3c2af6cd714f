/*
 * Checks the PermissionState that rememberPermissionState gives a composable. A denied permission
 * requests itself from the activity and reads as granted after the next resume. A permission with
 * a rationale sends the user to the app's details settings instead. Storage writing counts as
 * granted on newer Android levels. Grants and denials are set on Robolectric's shadow application
 * before composing, and resume() drives the activity's lifecycle so the state reads the permission
 * again.
 */
package org.cyvolor.shikiapp.shared.utils.permissions

import android.Manifest
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    private fun compose(permission: String): PermissionState {
        lateinit var state: PermissionState
        // The state is captured from composition; waitForIdle makes sure composition ran before it
        // is returned.
        rule.setContent { state = rememberPermissionState(permission) }
        rule.waitForIdle()
        return state
    }

    private fun resume() {
        // Going down to CREATED first makes the move to RESUMED a real new resume.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForIdle()
    }

    @Test
    fun deniedRequestsThenReadsGrantedOnResume() {
        app.denyPermissions(Manifest.permission.CAMERA)
        val state = compose(Manifest.permission.CAMERA)
        assertFalse(state.isGranted)
        rule.runOnIdle { state.launchRequest() }
        // The activity's last request holds the camera permission alone.
        assertEquals(listOf(Manifest.permission.CAMERA),
            shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.toList())
        app.grantPermissions(Manifest.permission.CAMERA)
        resume()
        // Granting alone isn't asserted; the state is read only after resume().
        assertTrue(state.isGranted)
    }

    @Test
    fun rationaleSendsTheRequestToTheAppSettings() {
        app.denyPermissions(Manifest.permission.CAMERA)
        // A rationale is due for the camera, so the state reports showRationale.
        shadowOf(rule.activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val state = compose(Manifest.permission.CAMERA)
        assertTrue(state.showRationale)
        rule.runOnIdle { state.launchRequest() }
        val started = app.nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        // The settings page is opened for this app's own package.
        assertEquals("package:${rule.activity.packageName}", started.dataString)
    }

    @Test
    fun writeExternalStorageIsGrantedOnNewerAndroid() {
        app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Granted on the runner's level although the permission was denied.
        assertTrue(compose(Manifest.permission.WRITE_EXTERNAL_STORAGE).isGranted)
        // Android 13 can't grant it either.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 33)
        try {
            assertTrue(Permission(rule.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE).isGranted)
        } finally {
            // Put back in finally, so later tests run at level 35 even if the assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }
}
