/*
 * Builds lazy sequences that walk a tree, either upward through parent links or depth-first
 * pre-order through children, with or without the starting node.
 */
package com.jetbrains.rd.platform.util

object TreeTraverse {

    fun <T> pathToRoot(me: T, getParent: (T) -> T?): Sequence<T> = sequence {
        yield(me)

        val parent = getParent(me)
        // The walk stops at the first null parent.
        if (parent != null)
            yieldAll(pathToRoot(parent, getParent))
    }

    fun <T> thisAndDescendantsDfs(root: T, getChildren: (T) -> Sequence<T>): Sequence<T> = sequence {
        // The root is yielded before its children, so the order is pre-order.
        yield(root)
        for (child in getChildren(root)) {
            yieldAll(thisAndDescendantsDfs(child, getChildren))
        }
    }

    /**
     * The root itself is left out.
     */
    fun <T> descendantsDfs(root: T, getChildren: (T) -> Sequence<T>): Sequence<T> = sequence {
        for (child in getChildren(root)) {
            yield(child)
            yieldAll(descendantsDfs(child, getChildren))
        }
    }
}
