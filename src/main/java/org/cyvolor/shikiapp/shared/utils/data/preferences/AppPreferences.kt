package org.cyvolor.shikiapp.shared.utils.data.preferences

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.MutableStateFlow
import me.zhanghai.compose.preference.Preferences
import me.zhanghai.compose.preference.createDefaultPreferenceFlow

/** The preference library's state, kept in the app's default SharedPreferences. */
@Composable
fun rememberAppPreferences(): MutableStateFlow<Preferences> = createDefaultPreferenceFlow()
