// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui

import com.jetbrains.rd.platform.util.TreeTraverse
import java.awt.Color
import java.awt.Component
import java.awt.Container
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

/**
 * Insets are used as given, whereas the platform's border scales them for the screen's scale
 * factor.
 */
open class JBEmptyBorder(top: Int, left: Int, bottom: Int, right: Int) : EmptyBorder(top, left, bottom, right) {
    constructor(offset: Int) : this(offset, offset, offset, offset)
}

object JBUI {
    object Borders {
        fun empty(): Border = JBEmptyBorder(0)
        fun empty(top: Int, left: Int, bottom: Int, right: Int): Border = JBEmptyBorder(top, left, bottom, right)
    }

    object CurrentTheme {
        object Label {
            /**
             * The selected flag is ignored here.
             */
            fun disabledForeground(selected: Boolean): Color = UIManager.getColor("Label.disabledForeground")
        }
    }
}

class StatusText {
    var text: String = ""
}

object UIUtil {
    /** The component and all below it, depth first. */
    fun uiTraverser(root: Component?): Sequence<Component> =
        if (root == null) emptySequence()
        else TreeTraverse.thisAndDescendantsDfs(root) { (it as? Container)?.components?.asSequence().orEmpty() }

    fun <T> findComponentsOfType(parent: Component?, cls: Class<T>): List<T> = uiTraverser(parent).filterIsInstance(cls).toList()

    fun <T> findComponentOfType(parent: Component?, cls: Class<T>): T? = uiTraverser(parent).filterIsInstance(cls).firstOrNull()
}
