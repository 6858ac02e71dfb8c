// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.treeStructure

import com.intellij.util.ui.StatusText
import javax.swing.JTree
import javax.swing.tree.TreeModel

open class Tree(model: TreeModel) : JTree(model) {
    val emptyText = StatusText()

    /** Whether the tree shows that it is busy. */
    var paintBusy = false

    open fun shouldShowBusyIconIfNeeded(): Boolean = false
}
