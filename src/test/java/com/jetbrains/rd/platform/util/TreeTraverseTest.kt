/*
 * Checks TreeTraverse on a small tree given by lookup functions: pathToRoot follows parent links
 * from 5 until none is found, and the depth first walks visit a node before its children in list
 * order, with descendantsDfs leaving out the start node.
 */
package com.jetbrains.rd.platform.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TreeTraverseTest {
    // 1 ─┬─ 2 ─┬─ 4
    //    │     └─ 5
    //    └─ 3 ─── 6
    private val children = mapOf(1 to listOf(2, 3), 2 to listOf(4, 5), 3 to listOf(6))
    private val parents = children.flatMap { (parent, kids) -> kids.map { it to parent } }.toMap()

    @Test
    fun `walks to the root and through the descendants depth first`() {
        assertEquals(listOf(5, 2, 1), TreeTraverse.pathToRoot(5) { parents[it] }.toList())
        assertEquals(listOf(1, 2, 4, 5, 3, 6), TreeTraverse.thisAndDescendantsDfs(1) { children[it].orEmpty().asSequence() }.toList())
        assertEquals(listOf(2, 4, 5, 3, 6), TreeTraverse.descendantsDfs(1) { children[it].orEmpty().asSequence() }.toList())
    }
}
