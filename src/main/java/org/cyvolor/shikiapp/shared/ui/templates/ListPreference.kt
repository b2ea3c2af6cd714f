/*
 * Wraps the preference library's ListPreference so that valueToText can itself be composable. All
 * texts are worked out here during composition, and the library's plain lambda only looks them up
 * by position.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString

/**
 * The preference library's ListPreference with a composable [valueToText], so that entries can
 * read string resources.
 */
@Composable
fun <T> ListPreference(
    value: T,
    onValueChange: (T) -> Unit,
    values: List<T>,
    title: @Composable () -> Unit,
    summary: @Composable (() -> Unit)? = null,
    enabled: Boolean = true,
    valueToText: @Composable (T) -> AnnotatedString
) {
    // Resolved in the order of values on every composition. values.indexOf returns the first equal
    // entry, so a repeated value always shows its first occurrence's text.
    val texts = values.map { valueToText(it) }
    me.zhanghai.compose.preference.ListPreference(
        value = value,
        onValueChange = onValueChange,
        values = values,
        title = title,
        summary = summary,
        enabled = enabled,
        valueToText = { texts[values.indexOf(it)] }
    )
}
