/*
 * Checks the BeUtil helpers that name a control by its path in the control tree and find its Swing
 * component again. Swing panels are tagged with controls through the UI_ELEMENT_ID_PROPERTY_NAME
 * client property and registered as a tool window; tryGetControl finds a component only when the
 * id's owner is that tool window and the window is active or available in the models.
 */
package com.jetbrains.rd.ui.bedsl.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.rd.ide.model.ComponentId
import com.jetbrains.rd.ide.model.CompositeUIElementId
import com.jetbrains.rd.ide.model.ToolWindowComponentId
import com.jetbrains.rd.ide.model.ToolWindowInfo
import com.jetbrains.rd.ide.model.ToolWindowModel
import com.jetbrains.rd.ide.model.UIElementId
import com.jetbrains.rd.ui.bedsl.util.BeUtil.Companion.getHierarchyId
import com.jetbrains.rd.ui.bedsl.util.BeUtil.Companion.setHierarchyId
import com.jetbrains.rd.ui.bedsl.util.BeUtil.Companion.tryGetControl
import javax.swing.JPanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class BeUtilTest {
    private val project = Project()
    private val model = UIAutomationInteractionModel()
    private val windows = ToolWindowModel()
    private val tw = ToolWindowComponentId("tw")
    /**
     * The panel holds a one-element list with a control whose uniqueId is id; path(tw, "7") finds
     * the panel tagged 7, while "8" finds nothing.
     */
    private fun tagged(id: Int) = JPanel().apply {
        putClientProperty(UI_ELEMENT_ID_PROPERTY_NAME, listOf(BeControl().apply { uniqueId.set(id) }))
    }
    private val target = tagged(7)
    private val identified = JPanel()

    init {
        // The target sits one panel below the root's direct children, so finding it shows the
        // search reaches nested panels.
        val root = JPanel().apply { add(tagged(3)); add(JPanel().apply { add(target) }); add(identified) }
        ToolWindowManager.getInstance(project).registerToolWindow(tw.id, root)
    }

    private fun path(owner: ComponentId?, last: String) = CompositeUIElementId(owner, listOf(UIElementId("BeButton"), UIElementId(last)))

    private fun ComponentId.find() = tryGetControl(project, model, windows)

    private fun toolWindow(id: String) = BeControl().apply { controlId.value = id }

    @Test
    fun `finds the component of a control in an active tool window`() {
        model.activeToolWindows.add(toolWindow("tw"))
        assertSame(target, path(tw, "7").find())
        assertSame(identified, identified.setHierarchyId(tw, BeLabel("x"))!!.find())
    }

    @Test
    fun `needs an available or active tool window and a matching component`() {
        // Nothing is found while no tool window is known; an available entry with a null control,
        // or an active window of another id, is not enough either.
        assertNull(path(tw, "7").find())
        model.activeToolWindows.add(toolWindow("other"))
        windows.availableToolWindows["tw"] = ToolWindowInfo(null)
        assertNull(path(tw, "7").find())
        windows.availableToolWindows["tw"] = ToolWindowInfo(toolWindow("tw"))
        assertSame(target, path(tw, "7").find())
        assertNull(path(tw, "8").find())
        // A bare UIElementId, a composite whose owner is not a tool window id, and a model entry
        // with no registered Swing window behind it all give null.
        assertNull(UIElementId("7").find())
        assertNull(path(UIElementId("tw"), "7").find())
        windows.availableToolWindows["none"] = ToolWindowInfo(toolWindow("none"))
        assertNull(path(ToolWindowComponentId("none"), "7").find())
    }

    @Test
    fun `hierarchy id of the parent itself, a descendant and a stranger`() {
        val label = BeLabel("x")
        val root = BeStyleControl(BeButton(label))
        // A control relative to itself is just its class name; a descendant gets a composite id
        // with no owner and the class names below the parent down to itself, here BeButton then
        // BeLabel; a control outside the parent gets null.
        assertEquals(UIElementId("BeStyleControl"), root.getHierarchyId(root))
        assertEquals(CompositeUIElementId(null, listOf(UIElementId("BeButton"), UIElementId("BeLabel"))), label.getHierarchyId(root))
        assertNull(BeLabel("x").getHierarchyId(root))
    }

    @Test
    fun `set id extends each kind of parent id and tags the component`() {
        val own = UIElementId("BeLabel")
        val button = UIElementId("BeButton")
        fun set(parent: ComponentId?) = JPanel().let { c ->
            c.setHierarchyId(parent, BeLabel("x")).also { assertSame(it, c.getClientProperty(UI_ELEMENT_ID_PROPERTY_NAME)) }
        }
        // Each parent id is extended by the label's own UIElementId, and the returned id is the
        // same object stored on the panel.
        assertEquals(own, set(null))
        assertEquals(CompositeUIElementId(null, listOf(button, own)), set(button))
        val parent = CompositeUIElementId(tw, mutableListOf(button))
        assertEquals(CompositeUIElementId(tw, listOf(button, own)), set(parent))
        // The parent's mutable path list stays as it was, so the result has its own list.
        assertEquals(listOf(button), parent.pathToChild)
        assertEquals(CompositeUIElementId(tw, listOf(own)), set(CompositeUIElementId(tw, null)))
        assertEquals(CompositeUIElementId(tw, listOf(own)), set(tw))
    }
}
