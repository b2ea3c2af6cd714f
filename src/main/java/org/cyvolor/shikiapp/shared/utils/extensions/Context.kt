/*
 * Shows text in a short system toast.
 */
package org.cyvolor.shikiapp.shared.utils.extensions

import android.content.Context
import android.widget.Toast

fun Context.showToast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
