/*
 * Renders a few shared composable pieces of the screens in one column and checks their English
 * text and the room their icons take. The Rows with test tags wrap the pieces to be measured,
 * since the icons have no text to find them by.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.width
import org.cyvolor.shikiapp.startComposeResources
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComposableSingletonsTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun showsLabelsAndIcons() {
        // The text comes from Compose resources, which need their context provider before anything
        // is composed.
        startComposeResources()
        rule.setContent {
            Column {
                Row(Modifier.testTag("login")) { loginButtonContent() }
                Row(Modifier.testTag("settings")) { ProfileScreenSingletons.settingsIcon() }
                Row { deleteAllConfirmLabel() }
                deleteAllText()
            }
        }
        rule.onNodeWithText("Log in").assertExists()
        rule.onNodeWithText("Confirm").assertExists()
        rule.onNodeWithText("Are you sure you want to delete all notifications?").assertExists()
        // The icons have no description: they show as the room they take.
        rule.onNodeWithTag("settings").assertWidthIsEqualTo(24.dp).assertHeightIsEqualTo(24.dp)
        val label = rule.onNodeWithText("Log in").getUnclippedBoundsInRoot().width
        // The login row is its label plus one 24 dp icon with no gap, so a 40 dp label gives a 64
        // dp row.
        rule.onNodeWithTag("login").assertWidthIsEqualTo(label + 24.dp)
    }
}
