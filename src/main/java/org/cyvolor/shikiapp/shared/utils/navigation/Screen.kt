/*
 * Declares the navigation destinations as serializable types, so each route and its arguments,
 * such as Catalog's linked type, can be turned into a serialized form and back.
 */
package org.cyvolor.shikiapp.shared.utils.navigation

import kotlinx.serialization.Serializable
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType

/** The app's navigation routes. */
@Serializable
sealed interface Screen {
    @Serializable
    data object Profile : Screen

    @Serializable
    data class Catalog(val linkedType: LinkedType = LinkedType.ANIME) : Screen

    @Serializable
    data class UserRates(val editable: Boolean) : Screen
}
