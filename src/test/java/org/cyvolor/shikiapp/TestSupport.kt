/*
 * Shared helpers for the Robolectric tests. They start the Compose resources' context provider and
 * start one local SiteServer per JVM with the app's base URL pointed at it. They also register a
 * domain verification service that reports the site's links as verified. settle and waitFor move
 * time by hand, for tests that stop the Compose clock, so loading indicators that never rest can't
 * block the rule.
 */
package org.cyvolor.shikiapp

import android.content.ContentProvider
import android.content.Context
import android.content.pm.verify.domain.DomainVerificationUserState
import android.content.pm.verify.domain.IDomainVerificationManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import java.lang.reflect.Proxy
import java.util.UUID
import org.cyvolor.shikiapp.shared.network.client.ApiRoutes
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import stubs.site.SiteServer

/** Starts the Compose resources' context provider, as Android would from the manifest. */
@Suppress("UNCHECKED_CAST")
fun startComposeResources() {
    Robolectric.setupContentProvider(
        Class.forName("org.jetbrains.compose.resources.AndroidContextProvider") as Class<ContentProvider>
    )
}

/** Starts the site's stand-in on a free port of 127.0.0.1 and points the app at it, once a JVM. */
val site: SiteServer by lazy {
    SiteServer().start(0).also {
        // Port 0 makes the server bind any free port, and the URL is built from the port it
        // actually got.
        System.setProperty("shikiapp.baseUrl", "http://127.0.0.1:${it.port()}")
        // Overwrites any mirror list set earlier in the same JVM with an empty one.
        System.setProperty("shikiapp.mirrors", "")
    }
}

/** Robolectric has no domain verification service: this one says the site's links are verified. */
fun verifyAppLinks() {
    // The host is read once, when this runs, and it is the only domain the state marks as
    // verified.
    val host = Uri.parse(ApiRoutes.baseUrl).host
    val state = DomainVerificationUserState(
        UUID.randomUUID(), "rip.shikimori.app", Process.myUserHandle(), true,
        mapOf(host to DomainVerificationUserState.DOMAIN_STATE_VERIFIED)
    )
    // Every method but the state getter returns null from this proxy, so only that getter gives an
    // answer; a method with a primitive return would throw on the null.
    val service = Proxy.newProxyInstance(
        IDomainVerificationManager::class.java.classLoader, arrayOf(IDomainVerificationManager::class.java)
    ) { _, method, _ -> if (method.name == "getDomainVerificationUserState") state else null }
    ShadowServiceManager.addBinderService(
        Context.DOMAIN_VERIFICATION_SERVICE, IDomainVerificationManager::class.java, service as IDomainVerificationManager
    )
}

/** Lets the app work a little: frames, the main looper and the threads behind them. */
fun ComposeTestRule.settle() {
    // One step is 100 ms of Compose clock, then every task queued on the main looper, then 10 ms
    // of real time for background threads to post their results.
    mainClock.advanceTimeBy(100)
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(10)
}

/** Waits for [text] to show, with the clock stopped (loading indicators never rest). */
fun ComposeTestRule.waitForText(text: String) = waitFor(hasText(text, substring = true))

/** Waits for a node that [matcher] finds, with the clock stopped. */
fun ComposeTestRule.waitFor(matcher: SemanticsMatcher) {
    settle()
    // Up to 600 more steps: about 60 s of Compose clock and at least 6 s of real time before
    // giving up.
    repeat(600) {
        if (onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()) return
        settle()
    }
    // Reached only when nothing matched, so the assertion fails and reports the matcher.
    onNode(matcher).assertExists()
}
