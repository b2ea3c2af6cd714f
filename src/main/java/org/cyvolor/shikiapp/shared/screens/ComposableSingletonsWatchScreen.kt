/*
 * Holds fixed composable lambdas as top-level values for dialog titles, texts, button labels,
 * arrow and exit icons, and a loading spinner. Each value is created once, so callers that pass it
 * get the same lambda instance on every recomposition. The receiver type of each lambda decides
 * which slot it can fill: plain lambdas fit untyped slots, RowScope ones fit row-based content,
 * and the spinner needs an AnimatedVisibilityScope. None of them share state, and no call order is
 * needed.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.cyvolor.shikiapp.shared.ui.theme.Icons
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_confirm
import shikiapp.composeapp.generated.resources.text_dismiss
import shikiapp.composeapp.generated.resources.text_explain_before_watch
import shikiapp.composeapp.generated.resources.text_login
import shikiapp.composeapp.generated.resources.text_pay_attention
import shikiapp.composeapp.generated.resources.text_sure_to_logout_animelib

internal val exitAppIcon: @Composable () -> Unit = {
    VectorIcon(
        icon = Icons.exitApp
    )
}

/**
 * arrowRightIcon1, arrowRightIcon2 and arrowRightIcon3 have the same body but are separate
 * objects, so editing one leaves the others unchanged.
 */
internal val arrowRightIcon1: @Composable () -> Unit = {
    VectorIcon(
        icon = Icons.keyboardArrowRight
    )
}

internal val arrowRightIcon2: @Composable () -> Unit = {
    VectorIcon(
        icon = Icons.keyboardArrowRight
    )
}

internal val arrowRightIcon3: @Composable () -> Unit = {
    VectorIcon(
        icon = Icons.keyboardArrowRight
    )
}

/**
 * The AnimatedVisibilityScope receiver limits this lambda to AnimatedVisibility content. It draws
 * a 64 dp white circular indicator with a 4 dp stroke.
 */
internal val loadingIndicator: @Composable AnimatedVisibilityScope.() -> Unit = {
    CircularProgressIndicator(
        modifier = Modifier.size(64.dp),
        color = Color.White,
        strokeWidth = 4.dp
    )
}

/**
 * stringResource reads the text during composition, so each label follows the current resource
 * locale rather than a cached string.
 */
internal val payAttentionTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(
            resource = Res.string.text_pay_attention
        )
    )
}

internal val explainBeforeWatchText: @Composable () -> Unit = {
    Text(
        text = stringResource(
            resource = Res.string.text_explain_before_watch
        )
    )
}

/**
 * The RowScope receiver lets this lambda serve as content for row-based slots such as Material3
 * button content. It shows the same text as logoutDismissLabel.
 */
internal val watchDismissLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(
            resource = Res.string.text_dismiss
        )
    )
}

internal val watchConfirmLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(
            resource = Res.string.text_confirm
        )
    )
}

internal val logoutQuestionText: @Composable () -> Unit = {
    Text(
        text = stringResource(
            resource = Res.string.text_sure_to_logout_animelib
        )
    )
}

internal val logoutDismissLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(
            resource = Res.string.text_dismiss
        )
    )
}

internal val logoutConfirmLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(
            resource = Res.string.text_confirm
        )
    )
}

/**
 * The label comes first and the arrow icon second, so the arrow follows the text in row order.
 */
internal val loginButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(
            resource = Res.string.text_login
        )
    )
    VectorIcon(
        icon = Icons.keyboardArrowRight
    )
}
