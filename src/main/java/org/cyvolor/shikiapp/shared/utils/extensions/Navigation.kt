/*
 * Handles navigation item clicks and compares back stack entries with a Screen route.
 * onNavigationItemClick does nothing when isSameRoute says the top entry already shows the route.
 * Otherwise it pops back to an existing entry of the same class, or it starts from the graph's
 * start destination with state saving. Both checks match on the destination's route class first,
 * then on decoded arguments for Catalog and UserRates.
 */
package org.cyvolor.shikiapp.shared.utils.extensions

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import org.cyvolor.shikiapp.shared.utils.navigation.Screen

fun NavHostController.onNavigationItemClick(route: Screen) {
    val currentEntry = currentBackStackEntry

    // isSameRoute returns false for a null entry, so navigation still happens when the back stack
    // is empty.
    if (currentEntry.isSameRoute(route)) return

    // This matches on class only and ignores arguments, so an entry of the same screen with other
    // arguments still counts as existing.
    val existingIndex = currentBackStack.value.indexOfLast { it.destination.hasRoute(route::class) }

    if (existingIndex != -1) {
        // Pops to the newest match; launchSingleTop then gives it the route's arguments, so a match
        // on top with other arguments (isSameRoute failed) switches to them.
        navigate(route) {
            popUpTo(route::class) {
                inclusive = false
            }
            launchSingleTop = true
        }
    } else {
        navigate(route) {
            // If no entry of the route is on the stack, pop to the start destination and save the
            // popped state, so restoreState can bring back what was saved for this route earlier.
            popUpTo(graph.findStartDestination().id) {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
    }
}

fun NavBackStackEntry?.isTopLevelRouteSelected(route: Screen): Boolean {
    return this?.destination?.hierarchy?.any {
        // UserRates also needs the entry's editable flag to match; a failed decode gives null, and
        // null never equals a Boolean, so it counts as not selected.
        it.hasRoute(route::class) && when (route) {
            is Screen.UserRates -> {
                runCatching { toRoute<Screen.UserRates>() }
                    .getOrNull()
                    ?.editable == route.editable
            }
            else -> true
        }
    } ?: false
}

fun NavBackStackEntry?.isSameRoute(route: Screen): Boolean {
    if (this == null) return false
    if (!destination.hasRoute(route::class)) return false
    return when {
        route is Screen.Catalog -> {
            // Catalog compares the whole decoded route, so any differing argument counts as
            // another route.
            runCatching { toRoute<Screen.Catalog>() }.getOrNull() == route
        }
        route is Screen.UserRates -> {
            runCatching { toRoute<Screen.UserRates>() }
                .getOrNull()
                ?.editable == route.editable
        }
        else -> true
    }
}
