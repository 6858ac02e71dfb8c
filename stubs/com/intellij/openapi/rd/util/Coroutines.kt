// Stand-in for the host IDE platform: only the members this project calls.
// Coroutines of a lifetime run on kotlinx-coroutines: UI ones on the Swing event thread, the others on background
// dispatchers; each is cancelled when its lifetime ends.
package com.intellij.openapi.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.Promise

private val Ui: CoroutineContext = Executor { SwingUtilities.invokeLater(it) }.asCoroutineDispatcher()
private val Io: CoroutineContext = Dispatchers.IO
private val Background: CoroutineContext = Dispatchers.Default

/** A job that is cancelled when the lifetime ends. */
private fun Lifetime.createJob(parent: Job? = null): CompletableJob = Job(parent).also { job -> onTermination { job.cancel() } }

private fun Lifetime.launchIn(context: CoroutineContext, start: CoroutineStart, parent: Job?, action: suspend CoroutineScope.() -> Unit): Job {
    val job = createJob(parent)
    return CoroutineScope(context + job).launch(start = start, block = action).also { job.complete() }
}

private fun <T> Lifetime.asyncIn(context: CoroutineContext, start: CoroutineStart, parent: Job?, action: suspend CoroutineScope.() -> T): Deferred<T> {
    val job = createJob(parent)
    return CoroutineScope(context + job).async(start = start, block = action).also { job.complete() }
}

fun Lifetime.launchOnUi(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job = launchIn(Ui, start, null, action)
fun Lifetime.launchIOBackground(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job = launchIn(Io, start, null, action)
fun Lifetime.launchLongBackground(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job = launchIn(Background, start, null, action)
/**
 * Runs on Dispatchers.Default, the same pool as the long background launch, whereas the platform
 * gives non-urgent work its own lower-priority executor.
 */
fun Lifetime.launchNonUrgentBackground(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job = launchIn(Background, start, null, action)

fun <T> Lifetime.startOnUiAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> = asyncIn(Ui, start, null, action)
fun <T> Lifetime.startIOBackgroundAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> = asyncIn(Io, start, null, action)
fun <T> Lifetime.startLongBackgroundAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> = asyncIn(Background, start, null, action)
fun <T> Lifetime.startNonUrgentBackgroundAsync(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> = asyncIn(Background, start, null, action)

fun CoroutineScope.launchChildOnUi(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job =
    lifetime.launchIn(coroutineContext + Ui, start, coroutineContext[Job], action)
fun CoroutineScope.launchChildIOBackground(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job =
    lifetime.launchIn(coroutineContext + Io, start, coroutineContext[Job], action)
fun CoroutineScope.launchChildLongBackground(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job =
    lifetime.launchIn(coroutineContext + Background, start, coroutineContext[Job], action)
fun CoroutineScope.launchChildNonUrgentBackground(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job =
    lifetime.launchIn(coroutineContext + Background, start, coroutineContext[Job], action)

fun <T> CoroutineScope.startChildOnUiAsync(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> =
    lifetime.asyncIn(coroutineContext + Ui, start, coroutineContext[Job], action)
fun <T> CoroutineScope.startChildIOBackgroundAsync(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> =
    lifetime.asyncIn(coroutineContext + Io, start, coroutineContext[Job], action)
fun <T> CoroutineScope.startChildLongBackgroundAsync(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> =
    lifetime.asyncIn(coroutineContext + Background, start, coroutineContext[Job], action)
fun <T> CoroutineScope.startChildNonUrgentBackgroundAsync(lifetime: Lifetime = Lifetime.Eternal, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> T): Deferred<T> =
    lifetime.asyncIn(coroutineContext + Background, start, coroutineContext[Job], action)

private suspend fun <T> withContextIn(context: CoroutineContext, lifetime: Lifetime, action: suspend CoroutineScope.() -> T): T {
    val job = lifetime.createJob(currentCoroutineContext()[Job])
    try {
        return withContext(context + job, action)
    } finally {
        job.complete()
    }
}

suspend fun <T> withUiContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T): T = withContextIn(Ui, lifetime, action)
suspend fun <T> withIOBackgroundContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T): T = withContextIn(Io, lifetime, action)
suspend fun <T> withLongBackgroundContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T): T = withContextIn(Background, lifetime, action)
suspend fun <T> withNonUrgentBackgroundContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T): T = withContextIn(Background, lifetime, action)

private class FuturePromise<T>(private val future: CompletableFuture<T>) : Promise<T> {
    override fun blockingGet(timeout: Int, timeUnit: TimeUnit): T? = future.get(timeout.toLong(), timeUnit)
}

fun <T> Deferred<T>.toPromise(): Promise<T> = FuturePromise(asCompletableFuture())
fun <T> CompletableFuture<T>.toPromise(): Promise<T> = FuturePromise(this)
