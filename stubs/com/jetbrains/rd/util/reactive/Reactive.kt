// Stand-in for the rd reactive library: a small working replacement written from this project's callers.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface ISource<out T> {
    /** Hands [handler] what the source tells until [lifetime] ends. */
    fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

private class Handlers<T> {
    private val list = ArrayList<(T) -> Unit>()

    fun add(lifetime: Lifetime, handler: (T) -> Unit) {
        if (!lifetime.isAlive) return
        synchronized(list) { list.add(handler) }
        lifetime.onTermination { synchronized(list) { list.remove(handler) } }
    }

    fun fire(value: T) = synchronized(list) { list.toList() }.forEach { it(value) }
}

interface ISignal<T> : ISource<T> {
    fun fire(value: T)
}

class Signal<T> : ISignal<T> {
    private val handlers = Handlers<T>()
    override fun fire(value: T) = handlers.fire(value)
    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = handlers.add(lifetime, handler)
}

fun ISignal<Unit>.fire() = fire(Unit)

/** Hands [handler] the first value only. */
fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
    val once = lifetime.createNested()
    advise(once) {
        once.terminate()
        handler(it)
    }
}

interface IProperty<T> : ISource<T> {
    var value: T
    fun set(newValue: T) {
        value = newValue
    }
}

/** Advise hands the current value, then each change. */
class Property<T>(initial: T) : IProperty<T> {
    private val changes = Handlers<T>()

    override var value: T = initial
        set(newValue) {
            if (field == newValue) return
            field = newValue
            changes.fire(newValue)
        }

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        if (!lifetime.isAlive) return
        changes.add(lifetime, handler)
        handler(value)
    }
}

interface IOptProperty<T : Any> : ISource<T> {
    val valueOrNull: T?
    fun set(newValue: T)
}

/** A property that may have no value yet; advise hands the value once there is one. */
class OptProperty<T : Any>(initial: T? = null) : IOptProperty<T> {
    private val changes = Handlers<T>()

    override var valueOrNull: T? = initial
        private set

    override fun set(newValue: T) {
        if (valueOrNull == newValue) return
        valueOrNull = newValue
        changes.fire(newValue)
    }

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
        if (!lifetime.isAlive) return
        changes.add(lifetime, handler)
        valueOrNull?.let(handler)
    }
}

enum class AddRemove { Add, Remove }

/** A mutable list that tells its advisers of each add and remove. */
class ViewableList<T> : AbstractMutableList<T>() {
    private val items = ArrayList<T>()
    private val changes = Handlers<Triple<AddRemove, Int, T>>()

    override val size: Int get() = items.size
    override fun get(index: Int): T = items[index]

    override fun add(index: Int, element: T) {
        items.add(index, element)
        changes.fire(Triple(AddRemove.Add, index, element))
    }

    override fun removeAt(index: Int): T = items.removeAt(index).also { changes.fire(Triple(AddRemove.Remove, index, it)) }

    override fun set(index: Int, element: T): T = removeAt(index).also { add(index, element) }

    /** Hands each present element as an add, then every add and remove. */
    fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, Int, T) -> Unit) {
        if (!lifetime.isAlive) return
        changes.add(lifetime) { (kind, index, value) -> handler(kind, index, value) }
        items.forEachIndexed { index, value -> handler(AddRemove.Add, index, value) }
    }
}
