/*
 * Deprecated logging helpers, most of which are thin wrappers or forwards to rd-platform. They add
 * lazy message building and a catch-and-log wrapper that turns failures into null while letting
 * cancellation through.
 */
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CancellationException
import com.jetbrains.rd.platform.util.traceBracket as platformTraceBracket
import com.jetbrains.rd.platform.util.debugBracket as platformDebugBracket

@Deprecated(message = "This API was moved to rd-platform", replaceWith = ReplaceWith("getLogger<T>()", "com.jetbrains.rd.platform.util.getLogger"))
inline fun <reified T> getLogger(): Logger = Logger.getInstance(T::class.java)

@Deprecated(message = "Use platform API", replaceWith = ReplaceWith("trace(printer)", "com.intellij.openapi.diagnostic.trace"))
inline fun Logger.trace(printer: () -> String) {
    // The printer lambda runs only when trace is enabled, so an expensive message costs nothing
    // otherwise.
    if (isTraceEnabled) {
        trace(printer())
    }
}

@Deprecated(message = "Use platform API", replaceWith = ReplaceWith("runAndLogException(runnable)", "com.intellij.openapi.diagnostic.runAndLogException"))
inline fun <T> Logger.catchAndLog(runnable: () -> T): T? {
    return try {
        runnable()
    } catch (e: ProcessCanceledException) {
        throw e
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // Any other failure is logged at error level and becomes null, so a null result cannot
        // tell a failure apart from a runnable that itself returned null.
        error(t)
        null
    }
}

@Deprecated(message = "This API was moved to rd-platform", replaceWith = ReplaceWith("com.jetbrains.rd.platform.util.traceBracket"))
fun Logger.traceBracket(lifetime: Lifetime, start: String, end: String) = this.platformTraceBracket(lifetime, start, end)

@Deprecated(message = "This API was moved to rd-platform", replaceWith = ReplaceWith("com.jetbrains.rd.platform.util.debugBracket"))
fun Logger.debugBracket(lifetime: Lifetime, start: String, end: String) = this.platformDebugBracket(lifetime, start, end)
