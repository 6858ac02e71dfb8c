package com.jetbrains.rd.ui.bindable.views.listControl.utils

import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.platform.util.TreeTraverse
import java.awt.Component
import java.awt.Rectangle
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities

/** The innermost part of [rendererComponent], laid out in the cell at [cellBounds] of [tree], under the mouse of [event]. */
fun getDeepestRendererComponentByEvent(tree: JTree, rendererComponent: JComponent, cellBounds: Rectangle, event: MouseEvent): Component? {
    rendererComponent.bounds = Rectangle(0, 0, cellBounds.width, cellBounds.height)
    // a renderer component is not displayable, so validate() would not lay it out
    UIUtil.uiTraverser(rendererComponent).forEach { it.doLayout() }
    return SwingUtilities.getDeepestComponentAt(rendererComponent, event.x - cellBounds.x, event.y - cellBounds.y)
}

/** [component] and its parents, up to [root]. */
fun pathToRoot(component: Component, root: Component): Sequence<Component> =
    TreeTraverse.pathToRoot(component) { if (it === root) null else it.parent }
