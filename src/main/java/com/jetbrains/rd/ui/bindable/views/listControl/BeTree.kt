/*
 * Shows a BeTreeGrid view model as a Swing tree over a DefaultTreeModel, in list or tree style.
 * For the given lifetime, the constructor binds the model's progress flag to the busy indicator
 * and its empty text to the tree's empty-state text. Data requests answer NO_NEW_ACTION locally
 * and forward everything else with the model's control id. Tooltips come from the component under
 * the mouse inside the rendered cell, or else from the tree itself.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.JBEmptyBorder
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.ui.bindable.views.listControl.utils.getDeepestRendererComponentByEvent
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.ui.bindToBeEmptyText
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultTreeModel

class BeTree(lifetime: Lifetime, treeModel: DefaultTreeModel, val showAsList: Boolean, private val viewModel: BeTreeGrid) : Tree(treeModel), DataProvider {

    private val logger = Logger.getInstance(BeTree::class.java)

    init {
        // List mode uses no insets, while the else branch keeps a 4-pixel left inset.
        if (showAsList) {
            border = JBEmptyBorder(0)

            // Drop the default Enter bindings from the UI input maps in list mode.
            val ks = KeyStroke.getKeyStroke("ENTER")
            // getUIInputMap can return null when no such map is installed, so the safe call skips
            // it.
            SwingUtilities.getUIInputMap(this, WHEN_IN_FOCUSED_WINDOW)?.remove(ks)
            SwingUtilities.getUIInputMap(this, WHEN_FOCUSED)?.remove(ks)
        } else {
            border = JBEmptyBorder(0, 4, 0, 0)
        }

        bindProgress(lifetime, viewModel.progress) {
            paintBusy = it
        }

        bindToBeEmptyText(this.emptyText, lifetime, viewModel.emptyText)
    }

    override fun getData(dataId: String): Any? {
        if (LangDataKeys.NO_NEW_ACTION.`is`(dataId))
            return true
        // Every other key goes to treeGetData, keyed by the current control id.
        return treeGetData(viewModel.controlId.value, dataId, logger)
    }

    override fun shouldShowBusyIconIfNeeded(): Boolean = true

    private fun getRendererComponentToolTip(event: MouseEvent): String? {
        val point = event.point
        val treePath = getPathForLocation(point.x, point.y) ?: return null
        val treePathBounds = getPathBounds(treePath) ?: return null
        val row = getRowForPath(treePath)
        // A row of -1 means the path is not shown, so there is no cell to inspect.
        if (row == -1) return null
        val cellRenderer = cellRenderer ?: return null
        // The cell is rendered again with its current selection, expansion and leaf state, so its
        // nested components match the screen.
        val rendererComponent = cellRenderer.getTreeCellRendererComponent(
            this,
            treePath.lastPathComponent,
            isRowSelected(row),
            super.isExpanded(row),
            model.isLeaf(treePath.lastPathComponent),
            row,
            true
        )
        if (rendererComponent !is JComponent) return null
        val child = getDeepestRendererComponentByEvent(this, rendererComponent, treePathBounds, event)
        // Walks from the deepest hit component toward the tree and returns the first tooltip text
        // set along that path.
        return if (child != null) pathToRoot(child, this).mapNotNull { (it as? JComponent)?.toolTipText }.firstOrNull() else null
    }

    override fun getToolTipText(event: MouseEvent?): String? {
        // Without an event, only the tree's own tooltip can be returned.
        if (event == null) return toolTipText
        return getRendererComponentToolTip(event) ?: toolTipText
    }
}
