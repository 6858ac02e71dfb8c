/*
 * Builds and resolves class-name-based hierarchy identifiers for UI controls. setHierarchyId
 * extends a parent's identifier with the current control's class name and stores the result as a
 * client property on the Swing component. tryGetControl walks a tool window's Swing tree to find
 * the component whose stored property matches an identifier. getHierarchyId derives a path-style
 * identifier from a control's position among a parent's descendants.
 */
package com.jetbrains.rd.ui.bedsl.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.rd.ide.model.ComponentId
import com.jetbrains.rd.ide.model.CompositeUIElementId
import com.jetbrains.rd.ide.model.ToolWindowComponentId
import com.jetbrains.rd.ide.model.ToolWindowModel
import com.jetbrains.rd.ide.model.UIElementId
import com.jetbrains.rd.ui.bedsl.extensions.descendants
import javax.swing.JComponent

public class BeUtil {
    public companion object {
        public fun BeControl.getHierarchyId(parent: BeControl): ComponentId? {
            // When the control is its own parent, the id is a single element holding its class
            // name rather than a composite path.
            if (parent == this) return UIElementId(this::class.java.simpleName)

            val allDescendants = parent.descendants()
            if (allDescendants.contains(this).not()) return null

            // The path holds every element that precedes the control in the sequence returned by
            // descendants, not only its ancestors, so earlier siblings also appear in the id.
            val allSuccessors = allDescendants.takeWhile { it != this } + this //descendants preceding the control, then the control itself
            val pathFromRoot = allSuccessors.map { UIElementId(it::class.java.simpleName) }.toList()
            return CompositeUIElementId(null, pathFromRoot)
        }

        public fun JComponent.setHierarchyId(parentId: ComponentId?, currentControl: BeControl): ComponentId? {
            val currentId = currentControl::class.java.simpleName

            // Example: a UIElementId("Panel") parent and a control of class Label give
            // CompositeUIElementId(null, [Panel, Label]). Any id kind not handled by name becomes
            // the owner of a one-element path.
            val ownId = when (parentId) {
                is CompositeUIElementId -> {
                    // toMutableList makes a new list, so appending here leaves the parent's path
                    // unchanged.
                    val pathFromRoot = parentId.pathToChild?.toMutableList() ?: mutableListOf()
                    pathFromRoot.add(UIElementId(currentId))
                    CompositeUIElementId(parentId.ownerId, pathFromRoot)
                }
                is UIElementId -> CompositeUIElementId(
                    null,
                    mutableListOf(parentId, UIElementId(currentId)),
                )
                null -> UIElementId(currentId)
                else -> CompositeUIElementId(parentId, mutableListOf(UIElementId(currentId)))
            }

            // Storing the id on the component lets tryGetControl match it later while traversing
            // the tool window.
            putClientProperty(UI_ELEMENT_ID_PROPERTY_NAME, ownId)
            return ownId
        }

        public fun ComponentId.tryGetControl(project: Project, model: UIAutomationInteractionModel, toolwindowModel: ToolWindowModel): JComponent? {
            // find related toolWindow
            if (this !is CompositeUIElementId) return null
            // Only composites owned by a tool window id can be resolved; any other owner yields
            // null.
            val toolWindowId = ownerId.takeIf { it is ToolWindowComponentId } as? ToolWindowComponentId?:return null
            val rootToolWindow = toolWindowId.id.let { ToolWindowManager.getInstance(project).getToolWindow(it) }
            if (rootToolWindow == null) return null
            // The tool window must either be listed as active in the interaction model or be
            // registered with a non-null tool window in the tool window model.
            if (!(
                            model.activeToolWindows.any { it.controlId.value == toolWindowId.id } ||
                            toolwindowModel.availableToolWindows.getOrDefault(toolWindowId.id, null)?.toolWindow != null
                    )
            ) return null
            return UIUtil.uiTraverser(rootToolWindow.component).firstOrNull {
                (it as? JComponent)?.getClientProperty(UI_ELEMENT_ID_PROPERTY_NAME).let {
                    // A stored ComponentId must equal this id exactly; a stored list matches when
                    // any BeControl in it has a uniqueId whose string equals the id of the last
                    // path element.
                    if (it is ComponentId) return@let it == this
                    if (it !is List<*>) return@let false
                    it.any {
                        (it as? BeControl)?.uniqueId?.valueOrNull?.toString() == (pathToChild?.last() as? UIElementId)?.id
                    }
                }
            } as? JComponent
        }
    }
}
