package org.cyvolor.shikiapp.shared.utils

import android.os.Build

/** The image-cache sizes offered, in MB. */
val CACHE_LIST = listOf(64, 128, 256, 512)

/** Dynamic colours come with Android 12. */
fun isDynamicColorAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
