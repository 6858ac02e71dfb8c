// Stand-in for the host IDE platform: only the members this project calls.
package org.jetbrains.concurrency

import java.util.concurrent.TimeUnit

interface Promise<T> {
    /** Waits for the outcome: the value, or the failure thrown as an ExecutionException. */
    fun blockingGet(timeout: Int, timeUnit: TimeUnit = TimeUnit.MILLISECONDS): T?
}
