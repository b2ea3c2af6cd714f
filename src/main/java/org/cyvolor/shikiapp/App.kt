package org.cyvolor.shikiapp

import android.app.Application
import org.cyvolor.shikiapp.shared.di.AppPreferences
import org.cyvolor.shikiapp.shared.di.preferences

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        preferences = AppPreferences(this)
    }
}
