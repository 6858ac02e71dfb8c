// Stand-in for the host IDE platform: only the members this project calls.
// Logging goes to java.util.logging; its level decides what is enabled.
package com.intellij.openapi.diagnostic

import java.util.concurrent.CancellationException
import java.util.logging.Level

class Logger private constructor(private val delegate: java.util.logging.Logger) {
    fun isDebugEnabled(): Boolean = delegate.isLoggable(Level.FINE)
    fun isTraceEnabled(): Boolean = delegate.isLoggable(Level.FINER)
    fun trace(message: String) = delegate.log(Level.FINER, message)
    fun debug(message: String, t: Throwable? = null) = delegate.log(Level.FINE, message, t)
    fun info(message: String) = delegate.log(Level.INFO, message)
    fun warn(message: String?, t: Throwable? = null) = delegate.log(Level.WARNING, message, t)
    fun error(message: String) = delegate.log(Level.SEVERE, message)
    fun error(t: Throwable) = delegate.log(Level.SEVERE, t.message, t)

    fun assertTrue(value: Boolean) {
        if (!value) error(AssertionError("Assertion failed"))
    }

    companion object {
        fun getInstance(cls: Class<*>): Logger = Logger(java.util.logging.Logger.getLogger(cls.name))
    }
}

inline fun Logger.trace(lazyMessage: () -> String) {
    if (isTraceEnabled()) trace(lazyMessage())
}

/** The value, or null after logging the failure; cancellation goes on up. */
fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure {
    if (it is CancellationException) throw it
    logger.error(it)
}.getOrNull()
