/*
 * Checks SettingsScreen's rows. It covers the summaries shown for stored values, the choice
 * dialogs that store new ones, and the rows enabled only with dynamic colours off or a token
 * present. It also covers the nested site links screen with its back handling, and the list view
 * row that wide windows leave out. Rows are reached by scrolling the scrollable container to them
 * first, so a row further down the list is found too. Values are set on the shared preferences
 * object before show() and read back through a separate AppPreferences on the activity.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.cyvolor.shikiapp.shared.di.AppPreferences
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.Palette
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.cyvolor.shikiapp.startComposeResources
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Counts calls to onBack from the screen.
     */
    private var backs = 0

    private fun show() {
        // The row text comes from Compose resources, which need their context provider first.
        startComposeResources()
        rule.setContent { SettingsScreen(isVisible = true, onBack = { backs++ }) }
    }

    private fun row(title: String): SemanticsNodeInteraction {
        // Scrolls until a node with the title is in the tree, and fails if none can be reached.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(title))
        return rule.onNodeWithText(title)
    }

    private fun pick(title: String, choice: String) {
        row(title).performClick()
        // The choice must then be on exactly one node, so the dialog has to be closed and the row
        // showing it.
        rule.onNodeWithText(choice).performClick()
        rule.onNodeWithText(choice).assertExists() // the summary
    }

    @Test
    fun rowsShowAndStoreTheirValues() {
        preferences.setCache(256)
        preferences.setTheme(Theme.DARK)
        show()
        // Each text must be found in the list: Dark follows the theme set above.
        listOf("Dark", "Violet", "Profile", "List", "Anime", "Watching (Reading)").forEach { row(it) }
        // Shows the cache of 256 set above, with its unit.
        row("256 MB")
        pick("Theme", "Light")
        pick("Colour palette", "Ocean")
        pick("Start page", "Catalogue")
        pick("Image cache size", "512 MB")
        // A separate AppPreferences on the activity reads back what the dialogs stored.
        val stored = AppPreferences(rule.activity)
        assertEquals(Theme.LIGHT, stored.theme.value)
        assertEquals(Palette.OCEAN, stored.colorPaletteFlow.value)
        assertEquals(Menu.CATALOG, stored.startPageFlow.value)
        assertEquals(512, stored.cacheFlow.value)
    }

    @Test
    fun rowsFollowDynamicColoursAndSignIn() {
        preferences.setDynamicColors(true)
        show()
        // With dynamic colours on, both rows start disabled.
        row("Colour palette").assertIsNotEnabled()
        row("Add episodes automatically").assertIsNotEnabled()
        row("Dynamic colours").performClick()
        // Turning dynamic colours off enables the palette row at once.
        row("Colour palette").assertIsEnabled()
        preferences.token = "token"
        // The auto-add row is checked only after the activity is recreated and the screen shown
        // again with the token set.
        rule.activityRule.scenario.recreate()
        show()
        row("Add episodes automatically").assertIsEnabled()
    }

    @Test
    fun backAndLinksScreen() {
        show()
        row("List view")
        row("Site links").performClick()
        rule.onNodeWithText("links do not open", substring = true).assertExists()
        // The links screen has its own Back, the last one in the tree; it closes only that screen,
        // so backs stays 0.
        rule.onAllNodesWithContentDescription("Back").onLast().performClick()
        rule.onNodeWithText("links do not open", substring = true).assertDoesNotExist()
        rule.onNodeWithContentDescription("Back").performClick()
        // Only the settings screen's Back reaches onBack, once.
        assertEquals(1, backs)
    }

    @Test
    @Config(qualifiers = "w800dp-h1200dp")
    fun listViewRowIsForCompactWindowsOnly() {
        show()
        row("Site links")
        rule.onNodeWithText("List view").assertDoesNotExist()
    }
}
