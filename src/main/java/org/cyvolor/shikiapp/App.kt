/*
 * Sets up the app process: creates the settings store, then registers the factory of the app-wide
 * Coil image loader, whose disk cache lives in the cache directory.
 */
package org.cyvolor.shikiapp

import android.app.Application
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import okio.Path.Companion.toOkioPath
import org.cyvolor.shikiapp.shared.di.AppPreferences
import org.cyvolor.shikiapp.shared.di.preferences

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else, since the loader factory and every screen read this
        // lateinit global.
        preferences = AppPreferences(this)
        // The image cache takes the size of the settings (MB) when the first image loads.
        SingletonImageLoader.setSafe { context ->
            ImageLoader.Builder(context)
                .diskCache {
                    DiskCache.Builder()
                        .directory(context.cacheDir.resolve("image_cache").toOkioPath())
                        .maxSizeBytes(preferences.cacheFlow.value * 1024L * 1024L)
                        .build()
                }
                .build()
        }
    }
}
