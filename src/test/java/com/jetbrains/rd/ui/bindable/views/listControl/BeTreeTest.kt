/*
 * Checks how BeTree is set up from its view model: list mode versus tree mode, busy state and
 * empty text bound for the lifetime, the data it answers, and tooltips taken from the part of a
 * rendered cell under the mouse.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Dimension
import java.awt.GridLayout
import java.awt.Insets
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.UIDefaults
import javax.swing.UIManager
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeCellRenderer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BeTreeTest {
    private fun tree(showAsList: Boolean, vm: BeTreeGrid = BeTreeGrid(), lifetime: Lifetime = Lifetime.Eternal) =
        BeTree(lifetime, DefaultTreeModel(DefaultMutableTreeNode("root")), showAsList, vm)

    @Test
    fun `list mode has no border inset and no Enter binding, tree mode keeps both`() {
        // The test replaces a global UIManager entry, so the old value is put back in finally even
        // when an assertion fails.
        val old = UIManager.get("Tree.focusInputMap")
        try {
            for ((list, left) in listOf(true to 0, false to 4)) {
                // A fresh input map binding ENTER is installed before each tree is built, so both
                // modes start from the same binding.
                UIManager.put("Tree.focusInputMap", UIDefaults.LazyInputMap(arrayOf("ENTER", "toggle")))
                val tree = tree(list)
                assertEquals(Insets(0, left, 0, 0), tree.border.getBorderInsets(tree))
                val enter = SwingUtilities.getUIInputMap(tree, JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke("ENTER"))
                if (list) assertNull(enter) else assertNotNull(enter)
            }
        } finally {
            UIManager.put("Tree.focusInputMap", old)
        }
    }

    @Test
    fun `busy state and empty text follow the view model until the lifetime ends`() {
        val vm = BeTreeGrid().apply { emptyText.value = "Empty" }
        val lifetime = LifetimeDefinition()
        val tree = tree(true, vm, lifetime)
        assertEquals("Empty", tree.emptyText.text)
        vm.progress.value = true
        vm.emptyText.value = "Nothing"
        assertTrue(tree.paintBusy)
        assertEquals("Nothing", tree.emptyText.text)
        // After the lifetime ends, the view model's changes no longer reach the tree, which keeps
        // the last busy state and text.
        lifetime.terminate()
        vm.progress.value = false
        vm.emptyText.value = "Later"
        assertTrue(tree.paintBusy)
        assertEquals("Nothing", tree.emptyText.text)
    }

    @Test
    fun `data is the control id and no new action, nothing else`() {
        val tree = tree(false, BeTreeGrid().apply { controlId.value = "grid" })
        assertEquals(true, tree.getData("IDEView.NoNewAction"))
        assertEquals("grid", tree.getData("BeControl.controlId"))
        assertNull(tree.getData("other"))
    }

    @Test
    fun `tooltip comes from the renderer part under the mouse, else from the tree`() {
        val tree = tree(false)
        val part = JPanel(GridLayout(1, 2)).apply {
            add(JLabel("a"))
            add(JLabel("b").apply { toolTipText = "second" })
            preferredSize = Dimension(100, 20)
        }
        tree.cellRenderer = TreeCellRenderer { _, _, _, _, _, _, _ -> part }
        tree.toolTipText = "own"
        tree.setSize(300, 200)
        tree.doLayout()
        val row = tree.getRowBounds(0)
        fun tip(x: Int, y: Int) = tree.getToolTipText(MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false))
        // The renderer panel is 100 wide and split into two 50-wide labels: x + 75 lands in the
        // second, whose tooltip wins; x + 25 lands in the first, which has none, and y + 150 is
        // far below row 0, so both fall back to the tree's own tooltip.
        assertEquals("second", tip(row.x + 75, row.y + 10))
        assertEquals("own", tip(row.x + 25, row.y + 10))
        assertEquals("own", tip(row.x + 25, row.y + 150))
    }
}
