// Stand-in for the rd lifetime library: a small working replacement written from this project's callers.
package com.jetbrains.rd.util.lifetime

/** A span of time that ends once; what is registered on it runs, last first, when it ends. */
open class Lifetime internal constructor() {
    private val actions = ArrayList<() -> Unit>()

    @Volatile
    var isAlive: Boolean = true
        private set

    /** Runs [action] when the lifetime ends, or now when it has already ended. */
    fun onTermination(action: () -> Unit) {
        if (this === Eternal) return
        synchronized(actions) {
            if (isAlive) {
                actions.add(action)
                return
            }
        }
        action()
    }

    /** Runs [opening] now and [terminationAction] when the lifetime ends. */
    fun <T> bracket(opening: () -> T, terminationAction: () -> Unit): T {
        val result = opening()
        onTermination(terminationAction)
        return result
    }

    /** A lifetime that ends with this one, or sooner. */
    fun createNested(): LifetimeDefinition = LifetimeDefinition(this)

    internal fun doTerminate() {
        val toRun = synchronized(actions) {
            if (!isAlive) return
            isAlive = false
            actions.reversed().also { actions.clear() }
        }
        toRun.forEach { it() }
    }

    companion object {
        val Eternal: Lifetime = Lifetime()
        val Terminated: Lifetime = LifetimeDefinition().apply { terminate() }
    }
}

class LifetimeDefinition(parent: Lifetime = Eternal) : Lifetime() {
    init {
        parent.onTermination { terminate() }
    }

    fun terminate() = doTerminate()
}

val Lifetime.isNotAlive: Boolean get() = !isAlive

/** Lifetimes one after another: [next] ends the current one and begins the next. */
class SequentialLifetimes(private val parent: Lifetime) {
    private var current: LifetimeDefinition = LifetimeDefinition().apply { terminate() }

    val isTerminated: Boolean get() = current.isNotAlive

    fun next(): LifetimeDefinition {
        terminateCurrent()
        return LifetimeDefinition(parent).also { current = it }
    }

    fun terminateCurrent() = current.terminate()
}
