/*
 * Checks the tab rules of the onNavigationItemClick extension on a NavHost with three empty
 * destinations. Reselecting a tab does nothing, and a new tab leaves only the start destination
 * under it. A tab left for another comes back with its saved state. Routes are compared whole, so
 * Catalog with another linked type, or UserRates with another editable, counts as another tab.
 * Each click runs on the idle UI thread and returns the back stack as readable names.
 */
package org.cyvolor.shikiapp.shared.utils.extensions

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Set during composition, so it is usable only after setContent has run.
     */
    private lateinit var nav: NavHostController

    /**
     * Names each entry by route and argument, such as "Catalog ANIME" or "UserRates true"; any
     * other route reads as Profile.
     */
    private fun NavBackStackEntry.name(): String = when {
        destination.hasRoute(Screen.Catalog::class) -> "Catalog " + toRoute<Screen.Catalog>().linkedType
        destination.hasRoute(Screen.UserRates::class) -> "UserRates " + toRoute<Screen.UserRates>().editable
        else -> "Profile"
    }

    private fun click(route: Screen): List<String> {
        rule.runOnIdle { nav.onNavigationItemClick(route) }
        // drop(1) skips the graph's own entry at the bottom of the back stack, leaving Profile
        // first.
        return rule.runOnIdle { nav.currentBackStack.value.drop(1).map { it.name() } }
    }

    @Test
    fun tabRules() {
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Profile) {
                composable<Screen.Profile> {}
                composable<Screen.Catalog> {}
                composable<Screen.UserRates> {}
            }
        }
        // Reselecting does nothing; a new tab clears to the start.
        assertEquals(listOf("Profile"), click(Screen.Profile))
        // Catalog() comes out with the ANIME linked type.
        assertEquals(listOf("Profile", "Catalog ANIME"), click(Screen.Catalog()))
        // Catalog routes compare whole: another catalog view replaces the one on top.
        val catalog = nav.currentBackStackEntry
        assertTrue(catalog.isSameRoute(Screen.Catalog(LinkedType.ANIME)))
        assertFalse(catalog.isSameRoute(Screen.Catalog(LinkedType.MANGA)))
        assertEquals(listOf("Profile", "Catalog MANGA"), click(Screen.Catalog(LinkedType.MANGA)))
        // Puts a marker in the manga catalog's entry, to find it again once the tab comes back.
        rule.runOnIdle { nav.currentBackStackEntry!!.savedStateHandle["scroll"] = 42 }
        assertEquals(listOf("Profile", "UserRates true"), click(Screen.UserRates(editable = true)))
        // UserRates with another editable is another tab.
        assertTrue(nav.currentBackStackEntry.isTopLevelRouteSelected(Screen.UserRates(editable = true)))
        assertFalse(nav.currentBackStackEntry.isTopLevelRouteSelected(Screen.UserRates(editable = false)))
        assertEquals(listOf("Profile", "UserRates false"), click(Screen.UserRates(editable = false)))
        // A tab already on the stack pops back to it.
        rule.runOnIdle { nav.navigate(Screen.Catalog(LinkedType.MANGA)) }
        assertEquals(listOf("Profile", "UserRates true"), click(Screen.UserRates(editable = true)))
        assertEquals(listOf("Profile"), click(Screen.Profile))
        // The tab left for another comes back with its state.
        click(Screen.Catalog())
        // The marker set before leaving the catalog tab is read back after clicking Catalog()
        // again.
        assertEquals(42, rule.runOnIdle { nav.currentBackStackEntry!!.savedStateHandle.get<Int>("scroll") })
    }
}
