/*
 * Logging helpers for IntelliJ's Logger: a logger lookup keyed by a reified class, lambda-based
 * debug and trace calls that build the message only when that level is enabled, and bracket
 * helpers that pair a start message with an end message through Lifetime.bracket. catchWarn runs
 * an action, logs any non-cancellation failure as a warning and returns null instead of the
 * result.
 */
package com.jetbrains.rd.platform.util

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CancellationException
import org.jetbrains.annotations.ApiStatus

inline fun <reified T : Any> getLogger(): Logger = Logger.getInstance(T::class.java)

@Deprecated(message = "Use platform API", replaceWith = ReplaceWith(expression = "debug", imports = ["com.intellij.openapi.diagnostic.debug"]))
@ApiStatus.ScheduledForRemoval
inline fun Logger.debug(printer: () -> String) {
    // printer is called only inside the level check, so the message string is never built while
    // debug logging is off.
    if (isDebugEnabled() ){ this.debug(printer(), null) }
}

@Deprecated(message = "Use platform API", replaceWith = ReplaceWith(expression = "trace", imports = ["com.intellij.openapi.diagnostic.trace"]))
@ApiStatus.ScheduledForRemoval
inline fun Logger.trace(printer: () -> String) {
    if (isTraceEnabled() ){ this.trace(printer()) }
}

@Deprecated("Use platform API", ReplaceWith("runAndLogException(runnable)", "com.intellij.openapi.diagnostic.runAndLogException"))
@ApiStatus.ScheduledForRemoval
inline fun <T> Logger.catchAndLog(runnable: () -> T): T? {
    return runCatching(runnable).getOrLogException(this)
}

fun Logger.infoBracket(lifetime: Lifetime, start: String, end: String) {
    lifetime.bracket({
            info(start)
    }, {
        info(end)
    })
}

fun Logger.debugBracket(lifetime: Lifetime, start: String, end: String) {
    // The level is checked once, when the bracket is set up; if debug is off then, neither message
    // is logged, even if debug is enabled later.
    if (isDebugEnabled()) {
        lifetime.bracket({
                debug(start)
        }, {
            debug(end)
        })
    }
}

@Deprecated("Use overload with lazy parameters")
fun Logger.traceBracket(lifetime: Lifetime, start: String, end: String) {
    if (isTraceEnabled()) {
        lifetime.bracket({
                trace(start)
        }, {
            trace(end)
        })
    }
}

/**
 * Both lambdas are evaluated only when the trace level was on at setup time.
 */
fun Logger.traceBracket(lifetime: Lifetime, lazyStart: () -> String, lazyEnd: () -> String) {
    if (isTraceEnabled()) {
        lifetime.bracket({
                trace(lazyStart())
        }, {
            trace(lazyEnd())
        })
    }
}

// Cancellation is rethrown; any other failure is logged as a warning and yields null.
inline fun <T> Logger.catchWarn(message: String? = null, action: () -> T): T? = try {
    action()
} catch (e: ProcessCanceledException) {
    throw e
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    warn(message, e)
    null
}
