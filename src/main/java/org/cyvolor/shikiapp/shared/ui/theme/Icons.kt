/*
 * Gives Material icons the app's own names, so screens ask for check or trash rather than a path
 * in the library's icon sets. The library's Icons object is imported under another name so that
 * this object can be called Icons.
 */
package org.cyvolor.shikiapp.shared.ui.theme

import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material.icons.Icons as MaterialIcons

/**
 * The app's icons, by what they stand for.
 */
object Icons {
    /**
     * Each entry is a getter, so the object holds no icon of its own and hands back the library's
     * vector on every read. The AutoMirrored ones flip in right-to-left layouts.
     */
    val exitApp: ImageVector get() = MaterialIcons.AutoMirrored.Filled.ExitToApp
    val keyboardArrowRight: ImageVector get() = MaterialIcons.AutoMirrored.Filled.KeyboardArrowRight
    val check: ImageVector get() = MaterialIcons.Filled.Check
    val mail: ImageVector get() = MaterialIcons.Filled.Email
    val settings: ImageVector get() = MaterialIcons.Filled.Settings
    val trash: ImageVector get() = MaterialIcons.Filled.Delete
}
