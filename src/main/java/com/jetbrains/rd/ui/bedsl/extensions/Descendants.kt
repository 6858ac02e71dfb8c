/*
 * Lists every control nested in a control, depth first. Grids give their cells' controls row by
 * row, while style wrappers and buttons give their single content. Every other kind of control is
 * a leaf.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSpanGrid
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.rd.platform.util.TreeTraverse

/** The controls inside this one, depth first. */
fun BeControl.descendants(): Sequence<BeControl> = TreeTraverse.descendantsDfs(this) { it.children() }

/**
 * A grid whose items or row content have no value counts them as empty instead of failing.
 */
private fun BeControl.children(): Sequence<BeControl> = when (this) {
    is BeSpanGrid -> items.valueOrNull.orEmpty().asSequence().flatMap { it.content.valueOrNull.orEmpty() }.map { it.content.content }
    is BeStyleControl -> sequenceOf(content)
    is BeButton -> sequenceOf(content)
    else -> emptySequence()
}
