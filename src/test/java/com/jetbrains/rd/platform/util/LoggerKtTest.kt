/*
 * Checks the logging helpers on the platform logger by capturing what it writes to the
 * java.util.logging logger of the same class name. The tests cover lazy debug and trace messages,
 * messages logged when a lifetime starts and ends, and catchAndLog and catchWarn, which log a
 * failure and return null but let cancellation through.
 */
@file:Suppress("DEPRECATION")

package com.jetbrains.rd.platform.util

import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.CancellationException
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class LoggerKtTest {
    private val logger = getLogger<LoggerKtTest>()
    private val jul = java.util.logging.Logger.getLogger(LoggerKtTest::class.java.name)
    private val records = mutableListOf<LogRecord>()

    /**
     * Records go only to this list: parent handlers are off and existing handlers are removed, so
     * logged() sees exactly this test's messages as "LEVEL message".
     */
    init {
        jul.useParentHandlers = false
        jul.handlers.forEach(jul::removeHandler)
        jul.addHandler(object : Handler() {
            override fun publish(record: LogRecord) { records += record }
            override fun flush() {}
            override fun close() {}
        })
    }

    private fun logged() = records.map { "${it.level} ${it.message}" }

    @Test
    fun `logs lazily and brackets a lifetime`() {
        jul.level = Level.FINE
        val lifetime = LifetimeDefinition()
        logger.infoBracket(lifetime, "open", "close")
        logger.debug { "working" }
        assertEquals(listOf("INFO open", "FINE working"), logged())
        lifetime.terminate()
        assertEquals(listOf("INFO open", "FINE working", "INFO close"), logged())
    }

    @Test
    fun `printers and debug or trace brackets run only when their level is on`() {
        // Each level maps to how many message lambdas ran and what was logged: at INFO nothing, at
        // FINE only debug output, at FINER all four lambdas. End messages appear on terminate in
        // reverse order of their brackets.
        val expected = mapOf(
            Level.INFO to (0 to listOf()),
            Level.FINE to (1 to listOf("FINE d", "FINE ds", "FINE de")),
            Level.FINER to (4 to listOf("FINE d", "FINER t", "FINE ds", "FINER ts", "FINER ls", "FINER le", "FINER te", "FINE de")),
        )
        for ((level, outcome) in expected) {
            records.clear()
            jul.level = level
            val lifetime = LifetimeDefinition()
            var printed = 0
            logger.debug { printed++; "d" }
            logger.trace { printed++; "t" }
            logger.debugBracket(lifetime, "ds", "de")
            logger.traceBracket(lifetime, "ts", "te")
            logger.traceBracket(lifetime, { printed++; "ls" }, { printed++; "le" })
            lifetime.terminate()
            assertEquals(outcome, printed to logged(), "$level")
        }
    }

    @Test
    fun `failures are logged and yield null, cancellation goes on up`() {
        val boom = IllegalStateException("boom")
        assertEquals(1, logger.catchAndLog { 1 })
        assertEquals(2, logger.catchWarn { 2 })
        assertNull(logger.catchAndLog { throw boom })
        assertNull(logger.catchWarn("failed") { throw boom })
        assertEquals(listOf("SEVERE boom", "WARNING failed"), logged())
        assertEquals(listOf(boom, boom), records.map { it.thrown })
        // ProcessCanceledException passes as a CancellationException here; each is rethrown as the
        // same instance and, as the record count shows, not logged.
        for (cancel in listOf(CancellationException(), ProcessCanceledException()))
            assertSame(cancel, assertThrows(CancellationException::class.java) { logger.catchWarn { throw cancel } })
        assertEquals(2, records.size)
    }
}
