package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageContent
import coil3.compose.SubcomposeAsyncImageScope

import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.cyvolor.shikiapp.shared.ui.theme.Icons
import org.jetbrains.compose.resources.stringResource

import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_confirm
import shikiapp.composeapp.generated.resources.text_dismiss
import shikiapp.composeapp.generated.resources.text_pay_attention
import shikiapp.composeapp.generated.resources.text_sure_to_delete_all_notifications

internal val lambda_130415035: @Composable () -> Unit = {
    VectorIcon(Icons.check)
}

internal val lambda_276971126: @Composable () -> Unit = {
    Text(stringResource(Res.string.text_pay_attention))
}

/**
 * The RowScope-free LazyItemScope receiver lets this be used as a list item; the full-width row
 * centres the indicator horizontally.
 */
internal val lambda_365380902: @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The padding sits inside the row, so the item's height is the indicator's plus 32 dp.
        CircularProgressIndicator(modifier = Modifier.padding(16.dp))
    }
}

/**
 * lambda_1808443933 and lambda_1325756198 render the same label, but each is a separate value, so
 * editing one leaves the others unchanged.
 */
internal val lambda_400101301: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.text_confirm))
}

/**
 * This shows the same icon as lambda_1424971137, but the BoxScope receiver fits slots that expect
 * box content.
 */
internal val lambda_44216610: @Composable BoxScope.() -> Unit = {
    VectorIcon(Icons.mail)
}

internal val lambda_871382801: @Composable () -> Unit = {
    VectorIcon(Icons.settings)
}

/**
 * lambda_1811363237 and lambda_10509065 render the same label, but each is a separate value.
 */
internal val lambda_891250600: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.text_dismiss))
}

internal val `lambda_1424971137`: @Composable () -> Unit = {
    VectorIcon(Icons.mail)
}

internal val `lambda_1449796316`: @Composable () -> Unit = {
    VectorIcon(Icons.trash)
}

// Shows the loaded image, or the request's error image (none: blank) once loading fails, or a
// progress indicator until either
internal val `lambda_1507485492`: @Composable SubcomposeAsyncImageScope.() -> Unit = {
    val state by painter.state.collectAsStateWithLifecycle()
    if (state is AsyncImagePainter.State.Success || state is AsyncImagePainter.State.Error) {
        SubcomposeAsyncImageContent()
    } else {
        // Empty (not started yet) and Loading.
        CircularProgressIndicator()
    }
}

internal val lambda_1532932459: @Composable () -> Unit = {
    Text(text = stringResource(Res.string.text_sure_to_delete_all_notifications), style = MaterialTheme.typography.bodyLarge)
}

internal val `lambda_1808443933`: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.text_confirm))
}

internal val lambda_1811363237: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.text_dismiss))
}

internal val lambda_1981604782: @Composable () -> Unit = {
    VectorIcon(Icons.trash)
}

internal val lambda_1325756198: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.text_confirm))
}

internal val lambda_10509065: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.text_dismiss))
}

internal val lambda_2114637995: @Composable () -> Unit = {
    VectorIcon(Icons.exitApp)
}
