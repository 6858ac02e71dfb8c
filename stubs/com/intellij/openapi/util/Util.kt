// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable

object Disposer {
    /**
     * Calls dispose only; the platform also disposes the children registered under it first.
     */
    fun dispose(disposable: Disposable) = disposable.dispose()
}

object Comparing {
    fun strEqual(first: String?, second: String?): Boolean = first == second
}

class Key<T>(private val name: String) {
    override fun toString() = name
}

interface UserDataHolder {
    fun <T> getUserData(key: Key<T>): T?
    fun <T> putUserData(key: Key<T>, value: T?)
}

open class UserDataHolderBase : UserDataHolder {
    private val data = java.util.concurrent.ConcurrentHashMap<Key<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    override fun <T> getUserData(key: Key<T>): T? = data[key] as T?

    override fun <T> putUserData(key: Key<T>, value: T?) {
        if (value == null) data.remove(key) else data[key] = value
    }
}
