package org.cyvolor.shikiapp

import android.content.ContentProvider
import org.robolectric.Robolectric

/** Starts the Compose resources' context provider, as Android would from the manifest. */
@Suppress("UNCHECKED_CAST")
fun startComposeResources() {
    Robolectric.setupContentProvider(
        Class.forName("org.jetbrains.compose.resources.AndroidContextProvider") as Class<ContentProvider>
    )
}
