/*
 * Checks the link handler that rememberLinkHandler gives a composable. A site path is made
 * absolute on the working base URL and opened as a view intent in the app that resolves it. When
 * the resolver is the system's own package, the choice is left to the system. When nothing handles
 * the link or the start fails, a toast is shown instead. Each test registers resolvers on
 * Robolectric's shadow package manager and reads started activities and toasts back from
 * Robolectric's shadows.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.cyvolor.shikiapp.shared.network.client.ApiRoutes
import org.cyvolor.shikiapp.startComposeResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LinkHandlerTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private lateinit var handler: IAction
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun compose() {
        startComposeResources()
        // Runs before each test, so handler is always set before a test uses it.
        rule.setContent { handler = rememberLinkHandler() }
    }

    /**
     * Registers an activity in the given package as the one that resolves a view intent for url.
     */
    private fun registerBrowser(url: String, browser: String = "org.example.browser") = shadowOf(rule.activity.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = browser; name = "Browser" } }
    )

    private fun toastAfter(url: String): String {
        rule.runOnIdle { handler.onOpenLink(url) }
        // The text is read off the main thread, then shown on it.
        repeat(100) {
            // Up to 100 passes of idling the main looper and sleeping 20 ms, about 2 s, until some
            // toast appears.
            if (ShadowToast.getTextOfLatestToast() == null) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(20) }
        }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun opensSitePathInTheAppThatHandlesTheSite() {
        registerBrowser(ApiRoutes.workingBaseUrl)
        rule.runOnIdle { handler.onOpenLink("/animes/1") }
        val started = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(ApiRoutes.workingBaseUrl.trimEnd('/') + "/animes/1", started.dataString)
        assertEquals("org.example.browser", started.`package`)
        // Only the new task bit is checked; other flags may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavesTheLinkToTheChooserWhenNoAppIsTheDefault() {
        // A resolver in the "android" package is the system's own, so no package is pinned on the
        // intent.
        registerBrowser(ApiRoutes.workingBaseUrl, browser = "android")
        rule.runOnIdle { handler.onOpenLink("/animes/1") }
        assertNull(app.nextStartedActivity.`package`)
    }

    @Test
    fun toastsWhenNoAppHandlesTheSite() {
        // No resolver is registered for this URL in this test.
        assertEquals("No browser found to open the link", toastAfter("https://example.org/a"))
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun toastsWhenTheActivityFailsToStart() {
        registerBrowser(ApiRoutes.workingBaseUrl)
        // Makes starting the intent throw in Robolectric, which the handler turns into this toast.
        app.checkActivities(true)
        assertEquals("Could not open the link", toastAfter("/animes/1"))
    }
}
