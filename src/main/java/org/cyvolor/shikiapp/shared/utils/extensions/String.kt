package org.cyvolor.shikiapp.shared.utils.extensions

import org.cyvolor.shikiapp.shared.network.client.ApiRoutes

/** A link on the site given as a path ("/animes/1") becomes a full URL on the working base URL. */
fun String.toFullUrl(): String =
    if (contains("://")) this else ApiRoutes.workingBaseUrl.trimEnd('/') + "/" + removePrefix("/")
