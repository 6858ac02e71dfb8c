// Stand-in for the rd collection helpers: a small working replacement written from this project's callers.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Puts [key] for as long as [lifetime] lasts; a key that is already present is refused. */
fun <K, V> MutableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
    require(!containsKey(key)) { "Key already present: $key" }
    put(key, value)
    lifetime.onTermination { remove(key) }
}
