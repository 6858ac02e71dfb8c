/*
 * Checks the lifetime and scope coroutine helpers: that the launch, async, child and withContext
 * forms run on the Swing event thread or off it as named, that ending the lifetime or the parent
 * scope cancels their work, and that toPromise carries a value or a failure over. Every wait is
 * bounded by a ten second timeout, so a helper that never runs fails instead of hanging.
 */
@file:Suppress("DEPRECATION")

package com.jetbrains.rd.platform.util

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import javax.swing.SwingUtilities
import kotlinx.coroutines.*
import kotlinx.coroutines.CoroutineStart.LAZY
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class RdCoroutinesUtilTest {
    private fun onUi() = SwingUtilities.isEventDispatchThread()

    /**
     * Pairs the expected answer to "ran on the ui thread" with the block that finds it out.
     */
    private fun on(ui: Boolean, run: suspend CoroutineScope.() -> Boolean) = ui to run

    // Starts LAZY work (so `start` must be handed on); true when it ran on the ui thread.
    private suspend fun ran(launch: (suspend CoroutineScope.() -> Unit) -> Job): Boolean {
        val seen = CompletableDeferred<Boolean>()
        // The job must still be inactive, which shows the LAZY start was passed through, and only
        // start lets it run and complete seen.
        launch { seen.complete(onUi()) }.let { assertFalse(it.isActive); it.start() }
        return seen.await()
    }

    /**
     * Awaiting a lazy Deferred starts it, so the check for inactivity has to come first.
     */
    private suspend fun <T> Deferred<T>.ran(): T = also { assertFalse(isActive) }.await()

    @Test
    fun `work of a lifetime runs in the background and on the ui thread`() = runBlocking<Unit> {
        val lifetime = LifetimeDefinition()
        // True only when the block starts off the event thread and withUiContext then moves onto
        // it.
        assertTrue(withTimeout(10_000) { lifetime.startIOBackgroundAsync { !onUi() && withUiContext { onUi() } }.await() })
        lifetime.terminate()
    }

    @Test
    fun `each wrapper runs its block on its own thread and returns the value`() = runBlocking {
        val lt = LifetimeDefinition()
        val cases = listOf(
            on(true) { ran { lt.launchOnUi(LAZY, it) } },
            on(false) { ran { lt.launchIOBackground(LAZY, it) } },
            on(false) { ran { lt.launchLongBackground(LAZY, it) } },
            on(false) { ran { lt.launchNonUrgentBackground(LAZY, it) } },
            on(true) { lt.startOnUiAsync(LAZY) { onUi() }.ran() },
            on(false) { lt.startIOBackgroundAsync(LAZY) { onUi() }.ran() },
            on(false) { lt.startLongBackgroundAsync(LAZY) { onUi() }.ran() },
            on(false) { lt.startNonUrgentBackgroundAsync(LAZY) { onUi() }.ran() },
            on(true) { ran { launchChildOnUi(lt, LAZY, it) } },
            on(false) { ran { launchChildIOBackground(lt, LAZY, it) } },
            on(false) { ran { launchChildLongBackground(lt, LAZY, it) } },
            on(false) { ran { launchChildNonUrgentBackground(lt, LAZY, it) } },
            on(true) { startChildOnUiAsync(lt, LAZY) { onUi() }.ran() },
            on(false) { startChildIOBackgroundAsync(lt, LAZY) { onUi() }.ran() },
            on(false) { startChildLongBackgroundAsync(lt, LAZY) { onUi() }.ran() },
            on(false) { startChildNonUrgentBackgroundAsync(lt, LAZY) { onUi() }.ran() },
            on(true) { withUiContext(lt) { onUi() } },
            on(false) { withIOBackgroundContext(lt) { onUi() } },
            on(false) { withLongBackgroundContext(lt) { onUi() } },
            on(false) { withNonUrgentBackgroundContext(lt) { onUi() } },
        )
        // Each case runs in turn; the index in the message tells which wrapper ran on the wrong
        // thread.
        cases.forEachIndexed { i, (ui, run) -> assertEquals(ui, withTimeout(10_000) { run() }, "case $i") }
        lt.terminate()
    }

    @Test
    fun `ending the lifetime or the parent scope cancels the work`() {
        val lifetime = LifetimeDefinition()
        val scope = CoroutineScope(Job())
        val jobs = listOf(
            lifetime.launchLongBackground { awaitCancellation() },
            CoroutineScope(Job()).launchChildNonUrgentBackground(lifetime) { awaitCancellation() },
            scope.launchChildIOBackground { awaitCancellation() },
            scope.startChildOnUiAsync { awaitCancellation() },
        )
        // The first two jobs belong to the lifetime, the last two to scope. After both end, every
        // job must finish cancelled, and work started on the already ended lifetime completes
        // without running its block, leaving ran false.
        lifetime.terminate()
        scope.cancel()
        var ran = false
        runBlocking {
            withTimeout(10_000) {
                jobs.forEach { it.join(); assertTrue(it.isCancelled) }
                lifetime.launchIOBackground { ran = true }.join()
                lifetime.startOnUiAsync { ran = true }.join()
            }
        }
        assertFalse(ran)
        val ending = LifetimeDefinition()
        assertThrows(CancellationException::class.java) {
            // Ending the lifetime from inside its own context cancels the block, which reaches the
            // caller as a CancellationException.
            runBlocking { withIOBackgroundContext(ending) { ending.terminate(); awaitCancellation() } }
        }
    }

    @Test
    fun `toPromise hands on the value or the failure`() {
        assertEquals(1, CompletableDeferred(1).toPromise().blockingGet(10_000))
        assertEquals(2, CompletableFuture.completedFuture(2).toPromise().blockingGet(10_000))
        val boom = IllegalStateException("boom")
        val failed = listOf(
            CompletableDeferred<Int>().apply { completeExceptionally(boom) }.toPromise(),
            CompletableFuture.failedFuture<Int>(boom).toPromise(),
        )
        for (promise in failed)
            // A failure reaches blockingGet wrapped in ExecutionException, with the same exception
            // instance as its cause.
            assertSame(boom, assertThrows(ExecutionException::class.java) { promise.blockingGet(10_000) }.cause)
    }
}
