/*
 * Draws an image vector as an icon with no content description, so accessibility services pass
 * over it.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun VectorIcon(icon: ImageVector) = Icon(imageVector = icon, contentDescription = null)
