/*
 * Settings for BaseUrlResolverPlugin: the URLs to try and a callback for the one that answers.
 */
package org.cyvolor.shikiapp.shared.network.client

/**
 * What BaseUrlResolverPlugin tries: the base URL and its mirrors, and who hears of the one that
 * answered.
 */
class BaseUrlResolverConfig {
    var baseUrl: String = ""
    var mirrors: List<String> = emptyList()
    var onNewUrl: ((String) -> Unit)? = null
}
