/*
 * Exposes deprecated coroutine helpers in the old rd package, each forwarding its arguments
 * unchanged to the function of the same name in com.intellij.openapi.rd.util and returning that
 * result. The Lifetime extensions start top-level coroutines, the CoroutineScope extensions start
 * children with an extra lifetime, the suspend with*Context functions run an action and return its
 * value, and the toPromise overloads convert async results. No state is kept and no call order is
 * required, because every wrapper is a single stateless delegation.
 */
package com.jetbrains.rd.platform.util

// Platform implementations, aliased so they don't clash with the deprecated wrappers below
import com.intellij.openapi.rd.util.launchChildIOBackground as platformLaunchChildIOBackground
import com.intellij.openapi.rd.util.launchChildLongBackground as platformLaunchChildLongBackground
import com.intellij.openapi.rd.util.launchChildNonUrgentBackground as platformLaunchChildNonUrgentBackground
import com.intellij.openapi.rd.util.launchChildOnUi as platformLaunchChildOnUi
import com.intellij.openapi.rd.util.launchIOBackground as platformLaunchIOBackground
import com.intellij.openapi.rd.util.launchLongBackground as platformLaunchLongBackground
import com.intellij.openapi.rd.util.launchNonUrgentBackground as platformLaunchNonUrgentBackground
import com.intellij.openapi.rd.util.launchOnUi as platformLaunchOnUi
import com.intellij.openapi.rd.util.startChildIOBackgroundAsync as platformStartChildIOBackgroundAsync
import com.intellij.openapi.rd.util.startChildLongBackgroundAsync as platformStartChildLongBackgroundAsync
import com.intellij.openapi.rd.util.startChildNonUrgentBackgroundAsync as platformStartChildNonUrgentBackgroundAsync
import com.intellij.openapi.rd.util.startChildOnUiAsync as platformStartChildOnUiAsync
import com.intellij.openapi.rd.util.startIOBackgroundAsync as platformStartIOBackgroundAsync
import com.intellij.openapi.rd.util.startLongBackgroundAsync as platformStartLongBackgroundAsync
import com.intellij.openapi.rd.util.startNonUrgentBackgroundAsync as platformStartNonUrgentBackgroundAsync
import com.intellij.openapi.rd.util.startOnUiAsync as platformStartOnUiAsync
import com.intellij.openapi.rd.util.toPromise as platformToPromise
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.concurrency.Promise

/**
 * Passes start and action straight to the platform launchOnUi on the same Lifetime receiver and
 * returns its Job; with CoroutineStart.DEFAULT the coroutine is scheduled immediately, while LAZY
 * leaves it idle until the Job is started or joined.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("launchOnUi", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun Lifetime.launchOnUi(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> Unit
): Job = platformLaunchOnUi(start, action)

/**
 * Same forwarding shape as launchOnUi, so any difference in where the action runs comes only from
 * the platform target.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("launchIOBackground", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun Lifetime.launchIOBackground(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> Unit
): Job = platformLaunchIOBackground(start, action)

/**
 * Forwards to the platform long-background launcher with identical arguments.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("launchLongBackground", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun Lifetime.launchLongBackground(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> Unit
): Job = platformLaunchLongBackground(start, action)

/**
 * Forwards to the platform non-urgent background launcher with identical arguments.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("launchNonUrgentBackground", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun Lifetime.launchNonUrgentBackground(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> Unit
): Job = platformLaunchNonUrgentBackground(start, action)

/**
 * Value-returning counterpart of launchOnUi: the action's result of type T comes back through the
 * Deferred, and awaiting it rethrows whatever the action failed with.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("startOnUiAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> Lifetime.startOnUiAsync(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> T
): Deferred<T> = platformStartOnUiAsync(start, action)


/**
 * IO background variant of startOnUiAsync, forwarding start and action unchanged.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("startIOBackgroundAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> Lifetime.startIOBackgroundAsync(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> T
): Deferred<T> = platformStartIOBackgroundAsync(start, action)


/**
 * Long-background variant of startOnUiAsync, forwarding start and action unchanged.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("startLongBackgroundAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> Lifetime.startLongBackgroundAsync(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> T
): Deferred<T> = platformStartLongBackgroundAsync(start, action)


/**
 * Non-urgent background variant of startOnUiAsync, forwarding start and action unchanged.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("startNonUrgentBackgroundAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> Lifetime.startNonUrgentBackgroundAsync(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> T
): Deferred<T> = platformStartNonUrgentBackgroundAsync(start, action)


/**
 * Here the receiver is a CoroutineScope, and lifetime is passed through ahead of start; the
 * default Lifetime.Eternal never terminates, so a caller that omits it adds no lifetime bound of
 * its own.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("launchChildOnUi", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun CoroutineScope.launchChildOnUi(
    lifetime: Lifetime = Lifetime.Eternal,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> Unit
): Job = platformLaunchChildOnUi(lifetime, start, action)


/**
 * IO background child launcher; argument order lifetime, start, action must match the platform
 * signature, since they are passed positionally.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("launchChildIOBackground", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun CoroutineScope.launchChildIOBackground(
    lifetime: Lifetime = Lifetime.Eternal,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> Unit
): Job = platformLaunchChildIOBackground(lifetime, start, action)


/**
 * Long-background child launcher, forwarding lifetime, start and action positionally.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("launchChildLongBackground", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun CoroutineScope.launchChildLongBackground(
    lifetime: Lifetime = Lifetime.Eternal,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> Unit
): Job = platformLaunchChildLongBackground(lifetime, start, action)

/**
 * Non-urgent child launcher, forwarding lifetime, start and action positionally.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("launchChildNonUrgentBackground", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun CoroutineScope.launchChildNonUrgentBackground(
    lifetime: Lifetime = Lifetime.Eternal,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> Unit
): Job = platformLaunchChildNonUrgentBackground(lifetime, start, action)


/**
 * Child counterpart of startOnUiAsync: the Deferred carries the action's T result from the
 * platform call.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("startChildOnUiAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> CoroutineScope.startChildOnUiAsync(
    lifetime: Lifetime = Lifetime.Eternal,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> T
): Deferred<T> = platformStartChildOnUiAsync(lifetime, start, action)


/**
 * IO background child variant returning the platform Deferred unchanged.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("startChildIOBackgroundAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> CoroutineScope.startChildIOBackgroundAsync(
    lifetime: Lifetime = Lifetime.Eternal,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> T
): Deferred<T> = platformStartChildIOBackgroundAsync(lifetime, start, action)
/**
 * Long-background child variant returning the platform Deferred unchanged.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("startChildLongBackgroundAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> CoroutineScope.startChildLongBackgroundAsync(
    lifetime: Lifetime = Lifetime.Eternal,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> T
): Deferred<T> = platformStartChildLongBackgroundAsync(lifetime, start, action)

/**
 * Non-urgent child variant returning the platform Deferred unchanged.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("startChildNonUrgentBackgroundAsync", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> CoroutineScope.startChildNonUrgentBackgroundAsync(
    lifetime: Lifetime = Lifetime.Eternal,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    action: suspend CoroutineScope.() -> T
): Deferred<T> = platformStartChildNonUrgentBackgroundAsync(lifetime, start, action)


/**
 * The call is fully qualified because no alias is imported for this name; an unqualified
 * withUiContext here would resolve to this wrapper and call itself endlessly instead of reaching
 * the platform function.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("withUiContext", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
suspend fun <T> withUiContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T): T = com.intellij.openapi.rd.util.withUiContext(lifetime, action)


/**
 * Suspends until the platform IO context call returns, handing back its T; the fully qualified
 * target avoids calling this wrapper again.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("withIOBackgroundContext", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
suspend fun <T> withIOBackgroundContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T): T = com.intellij.openapi.rd.util.withIOBackgroundContext(lifetime, action)


/**
 * Long-background context counterpart, qualified for the same self-resolution reason as
 * withUiContext.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("withLongBackgroundContext", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
suspend fun <T> withLongBackgroundContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T): T = com.intellij.openapi.rd.util.withLongBackgroundContext(lifetime, action)


/**
 * Non-urgent context counterpart, qualified for the same self-resolution reason as withUiContext.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("withNonUrgentBackgroundContext", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
suspend fun <T> withNonUrgentBackgroundContext(lifetime: Lifetime = Lifetime.Eternal, action: suspend CoroutineScope.() -> T): T = com.intellij.openapi.rd.util.withNonUrgentBackgroundContext(lifetime, action)


/**
 * Converts a Deferred into a Promise through the aliased platform toPromise; unlike every other
 * wrapper here, it carries no ScheduledForRemoval marker.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("toPromise", "com.intellij.openapi.rd.util"))
fun <T> Deferred<T>.toPromise(): Promise<T> = platformToPromise()


/**
 * Overload picked by receiver type for CompletableFuture, delegating through the same alias, which
 * keeps the call from resolving back to this function.
 */
@Deprecated(message = "Use platform method instead", ReplaceWith("toPromise", "com.intellij.openapi.rd.util"))
@ApiStatus.ScheduledForRemoval
fun <T> CompletableFuture<T>.toPromise(): Promise<T> = platformToPromise()
