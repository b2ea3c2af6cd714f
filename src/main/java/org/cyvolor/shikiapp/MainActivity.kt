/*
 * Hosts the whole Compose UI in one activity. AppContent makes a navigation controller, a
 * BarVisibility holder handed to all screens through LocalBarVisibility, and a Scaffold whose
 * bottom bar has one tab per Menu entry. The NavHost starts at the start page saved in the
 * settings and holds two destinations: the profile, which also answers the sign-in redirect, and
 * the catalogue.
 */
package org.cyvolor.shikiapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navDeepLink
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.network.client.ApiRoutes
import org.cyvolor.shikiapp.shared.screens.ProfileScreen
import org.cyvolor.shikiapp.shared.ui.theme.AppTheme
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.extensions.isTopLevelRouteSelected
import org.cyvolor.shikiapp.shared.utils.extensions.onNavigationItemClick
import org.cyvolor.shikiapp.shared.utils.navigation.BarVisibility
import org.cyvolor.shikiapp.shared.utils.navigation.LocalBarVisibility
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_menu_catalog

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity only hands over to AppContent; navigation, bar visibility and the start
        // page are all kept inside the composition.
        setContent { AppContent() }
    }
}

/** The app: its theme, the bottom bar of the Menu tabs, and the screens from the start page on. */
@Composable
fun AppContent() {
    val navController = rememberNavController()
    // Observed as state, so the tabs recompose and move their selection whenever the destination
    // changes.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Remembered once per composition; whatever flips its isVisible through LocalBarVisibility
    // hides or shows the bottom bar.
    val barVisibility = remember { BarVisibility() }
    // Read once: a new start page takes effect on the next launch.
    val startPage = remember { preferences.startPageFlow.value }

    // startPage.route becomes the NavHost's start destination, so it has to be one of the routes
    // declared inside it, here Profile or Catalog.
    AppTheme {
        CompositionLocalProvider(LocalBarVisibility provides barVisibility) {
            // The Scaffold's padding includes the bottom bar's height; passing it to the NavHost
            // keeps screens from drawing beneath the bar.
            Scaffold(
                bottomBar = {
                    if (barVisibility.isVisible) NavigationBar {
                        // Tabs appear in Menu's declaration order; a tab counts as selected when
                        // isTopLevelRouteSelected matches its route against the current entry, and
                        // its click goes to onNavigationItemClick.
                        Menu.entries.forEach { item ->
                            NavigationBarItem(
                                selected = backStackEntry.isTopLevelRouteSelected(item.route),
                                onClick = { navController.onNavigationItemClick(item.route) },
                                icon = { Icon(item.icon, contentDescription = null) },
                                label = { Text(stringResource(item.title)) }
                            )
                        }
                    }
                }
            ) { paddingValues ->
                NavHost(
                    navController = navController,
                    startDestination = startPage.route,
                    modifier = Modifier.padding(paddingValues)
                ) {
                    // The site's sign-in sends the browser back here; the code reaches the profile's
                    // SavedStateHandle.
                    composable<Screen.Profile>(
                        deepLinks = listOf(navDeepLink { uriPattern = "${ApiRoutes.redirectUri}?code={code}" })
                    ) {
                        // Screens navigate by handing a Screen to the controller.
                        ProfileScreen(onNavigate = { navController.navigate(it) })
                    }
                    // The catalogue's screen is not part of this program yet: its tab shows its name.
                    composable<Screen.Catalog> {
                        // A centred label fills the whole tab.
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(stringResource(Res.string.text_menu_catalog))
                        }
                    }
                }
            }
        }
    }
}
