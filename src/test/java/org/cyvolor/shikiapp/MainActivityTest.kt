/*
 * Robolectric tests that launch MainActivity with native graphics, so screens are really drawn and
 * can be saved as images and checked pixel by pixel. launch starts the activity with a VIEW intent
 * that can carry a link, then turns off the clock's auto-advance, so the waits in each test decide
 * when frames move. The first test checks the start screen and checks that a dialog hides the
 * bottom bar. The second follows the sign-in redirect, changes preferences, and checks that they
 * take effect on a second launch.
 */
package org.cyvolor.shikiapp

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import coil3.SingletonImageLoader
import java.io.File
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.network.client.ApiRoutes
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    init { site } // before ApiRoutes

    private fun launch(data: String? = null): ActivityScenario<MainActivity> {
        startComposeResources()
        // A null data gives a plain launch. A string such as the redirect URI is parsed into the
        // intent's data.
        val intent = Intent(Intent.ACTION_VIEW, data?.let(Uri::parse), app, MainActivity::class.java)
        // The callback stores the running activity for screenshot. Auto-advance is switched off
        // only after the launch.
        return ActivityScenario.launch<MainActivity>(intent).onActivity { activity = it }
            .also { rule.mainClock.autoAdvance = false }
    }

    /** The screen as drawn, saved under target/. */
    private fun screenshot(name: String): Bitmap {
        // Draws the whole decor view, background included, into a bitmap of the same size, then
        // writes it as PNG to a path under target/ relative to the working directory.
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/$name").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }

    @Test
    fun opensOnTheLoginScreenWithTheBar() {
        launch()
        rule.waitForText("allow the app to open the site's links")
        // Both bottom-bar tabs must be on screen at the start.
        rule.onNodeWithText("Profile").assertExists()
        rule.onNodeWithText("Catalogue").assertExists()
        // A dialog other than logout hides the bar.
        rule.onNode(hasClickAction() and !hasText("", substring = true)).performClick()
        rule.waitForText("Appearance")
        // The tab label's absence shows that the bar is hidden while the dialog is up.
        rule.onNodeWithText("Catalogue").assertDoesNotExist()
        rule.onNodeWithContentDescription("Back").performClick()
        // Waiting for the tab label again proves that closing the dialog brings the bar back.
        rule.waitForText("Catalogue")
        screenshot("start.png")
    }

    @Test
    fun redirectSignsInAndSettingsApplyOnTheNextLaunch() {
        // The last assertion reads this size back from the image loader's disk cache as 256 × 1024
        // × 1024 bytes.
        preferences.setCache(256) // taken when the first image loads
        // The redirect URI with a code takes the sign-in path. use closes this first activity at
        // the end of the block, so the settings changed inside can only show on the next launch.
        launch("${ApiRoutes.redirectUri}?code=from-the-stand-in").use {
            rule.waitForText("Kotori")
            // The avatar is fetched from the site, drawn in place of the indicator and cached on disk.
            rule.waitFor(hasContentDescription("Kotori"))
            // Finds the avatar's centre in root coordinates, then reads that pixel from the
            // screenshot.
            val center = rule.onNodeWithContentDescription("Kotori").fetchSemanticsNode().boundsInRoot.center
            // The pixel must equal one exact opaque ARGB colour, which shows that an image, not
            // the loading indicator, was drawn there.
            assertEquals(0xFF4F6BED.toInt(), screenshot("user.png").getPixel(center.x.toInt(), center.y.toInt()))
            // Passes only if some file anywhere under the cache's image_cache folder has a name
            // ending in .1.
            assertTrue(app.cacheDir.resolve("image_cache").walk().any { it.name.endsWith(".1") })
            // Changed while the first activity is still open. Both settings must persist to affect
            // the launch after it.
            preferences.setTheme(Theme.DARK)
            preferences.setStartPage(Menu.CATALOG)
        }
        launch()
        // With auto-advance off, twenty rounds of settle step the clock far enough for the start
        // page and theme to show.
        repeat(20) { rule.settle() }
        // Exactly two nodes must read Catalogue, where the first test's start screen has just one.
        // This shows that the catalog opened as the start page.
        assertEquals(2, rule.onAllNodesWithText("Catalogue").fetchSemanticsNodes().size)
        // The window's middle pixel must be dark, with luminance under 0.2, which shows that the
        // DARK theme was applied on this launch.
        val background = screenshot("dark.png").let { it.getPixel(it.width / 2, it.height / 2) }
        assertTrue(Color.luminance(background) < 0.2f)
        // The !! fails the test if the loader has no disk cache.
        assertEquals(256L * 1024 * 1024, SingletonImageLoader.get(app).diskCache!!.maxSize)
    }
}
