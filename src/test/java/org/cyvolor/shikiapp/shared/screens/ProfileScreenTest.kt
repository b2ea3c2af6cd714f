/*
 * Drives ProfileScreen against the local SiteServer: signed out, signing in with the redirect's
 * code, the comments, notifications and logout views, and reloading after a network error. Each
 * open() launches a fresh ComponentActivity that hosts the screen under one shared BarVisibility,
 * so a test can see when the bottom bar hides. After launch the Compose clock is stopped, and
 * every step moves time by hand through settle, waitFor and the click helpers.
 */
package org.cyvolor.shikiapp.shared.screens

import android.content.Intent
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.utils.navigation.BarVisibility
import org.cyvolor.shikiapp.shared.utils.navigation.LocalBarVisibility
import org.cyvolor.shikiapp.settle
import org.cyvolor.shikiapp.site
import org.cyvolor.shikiapp.startComposeResources
import org.cyvolor.shikiapp.verifyAppLinks
import org.cyvolor.shikiapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * One instance for the whole test, provided to every activity open() launches, so its
     * visibility can be asserted across them.
     */
    private val bar = BarVisibility()
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * Built from the site's current port each time it is read.
     */
    private val base get() = "http://127.0.0.1:${site.port()}"

    /** ProfileScreen in a new activity, with the sign-in code of the redirect if given. */
    private fun open(code: String? = null) {
        // Touching site starts the SiteServer and sets the base URL properties before the screen
        // makes any request.
        site
        startComposeResources()
        val intent = Intent(RuntimeEnvironment.getApplication(), ComponentActivity::class.java)
        code?.let { intent.putExtra("code", it) }
        ActivityScenario.launch<ComponentActivity>(intent).onActivity {
            it.setContent { CompositionLocalProvider(LocalBarVisibility provides bar) { ProfileScreen(onNavigate = {}) } }
        }
        rule.mainClock.autoAdvance = false // the loading indicator never rests
    }

    private fun settle() = rule.settle()
    private fun waitFor(text: String) = rule.waitForText(text)

    /**
     * Five settles after a click give the screen 500 ms of clock and five looper passes to react.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick().also { repeat(5) { settle() } }
    private fun clickIcon(description: String) = rule.onNodeWithContentDescription(description).performClick().also { repeat(5) { settle() } }

    @Test
    fun signedOutWithoutVerifiedLinksShowsTheNoteAndSettings() {
        open()
        waitFor("allow the app to open the site's links")
        click("Go to the app settings")
        assertEquals(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS, app.nextStartedActivity.action)
        // The settings icon opens the settings dialog and hides the bar; back closes it.
        rule.onNode(hasClickAction() and !hasText("", substring = true)).performClick()
        waitFor("Appearance")
        assertFalse(bar.isVisible)
        clickIcon("Back")
        waitFor("Go to the app settings")
        assertTrue(bar.isVisible)
    }

    @Test
    fun signsInAndWorksTheUserView() {
        site
        // Without it the screen shows the note about the site's links, as the first test checks.
        verifyAppLinks()
        open()
        click("Log in via Shikimori")
        // The login click starts another activity with an authorize URL on the local site; only
        // its start and response_type are checked.
        val authorize = app.nextStartedActivity.dataString!!
        assertTrue(authorize, authorize.startsWith("$base/oauth/authorize?") && "response_type=code" in authorize)

        // A second activity carrying the code brings the app back signed in, and the user's name
        // then loads.
        open(code = "code-from-the-redirect")
        waitFor("Kotori")

        // Comments: two posted, one edited, one deleted; the bar hides meanwhile.
        click("Comments")
        assertFalse(bar.isVisible)
        for (text in listOf("First comment", "Second comment")) {
            rule.onNodeWithText("Your comment").performTextInput(text)
            clickIcon("Send")
            waitFor(text)
        }
        // The first Edit puts that comment in the input; replacement, not input, overwrites the
        // text there.
        rule.onAllNodesWithText("Edit")[0].performClick()
        rule.onNodeWithText("Your comment").performTextReplacement("First, edited")
        clickIcon("Send")
        waitFor("First, edited")
        // The last Delete belongs to the second comment, as the checks below show it gone.
        rule.onAllNodesWithText("Delete").onLast().performClick()
        // Deleting leaves no new text to wait for, so twenty settles give it 2 s of clock first.
        repeat(20) { settle() }
        waitFor("First, edited")
        rule.onNodeWithText("Second comment").assertDoesNotExist()
        rule.onNodeWithText("First comment").assertDoesNotExist()
        // More than one Back can be in the tree; the last one closes the comments view.
        rule.onAllNodesWithContentDescription("Back").onLast().performClick()
        repeat(5) { settle() }
        assertTrue(bar.isVisible)

        // Notifications: deleting all asks first.
        clickIcon("Notifications")
        waitFor("Episode 2 is out.")
        clickIcon("Delete all")
        waitFor("delete all notifications?")
        click("Confirm")
        // Twenty settles give the deletion 2 s of clock before the notification is checked gone.
        repeat(20) { settle() }
        rule.onNodeWithText("Episode 2 is out.").assertDoesNotExist()
        rule.onAllNodesWithContentDescription("Back").onLast().performClick()

        // Logout: cancel keeps the user; continue signs out. The bar stays meanwhile.
        clickIcon("Log out")
        waitFor("Log out of this profile?")
        // Unlike the comments view, the logout dialog leaves the bar shown.
        assertTrue(bar.isVisible)
        click("Cancel")
        waitFor("Kotori")
        clickIcon("Log out")
        click("Continue")
        waitFor("Log in via Shikimori")
        // Continue leaves no token in the shared preferences.
        assertNull(preferences.token)
    }

    @Test
    fun networkErrorReloadsOnceTheSiteIsBack() {
        site
        open(code = "code")
        waitFor("Kotori")
        // Kept so the site can come back on the same port, the URL the app already uses.
        val port = site.port()
        site.stop()
        // A fresh activity loads while the site is down and shows the error.
        open()
        waitFor("Unable to load data")
        site.start(port)
        // The error text and its Reload action form one node, so the whole label is matched.
        click("Unable to load data. Reload")
        waitFor("Kotori")
    }
}
