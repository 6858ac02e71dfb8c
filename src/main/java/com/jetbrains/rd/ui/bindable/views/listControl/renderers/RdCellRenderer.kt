/*
 * Lets a Swing list draw BeControl items through the shared controls renderer, building each
 * cell's settings from the list's state and the row index, with the column always 0.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import java.awt.Component
import javax.swing.JList
import javax.swing.ListCellRenderer

/** Draws the controls of a list, aligned by the first of [alignments]. */
class RdCellRenderer(project: Project, private val isEditor: Boolean, private val alignments: List<BeAlignment>) : ListCellRenderer<Any> {
    private val renderer = BeControlsRenderer(project)

    override fun getListCellRendererComponent(list: JList<out Any>, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
        // Only a request for row 0 starts a new pass, so per-pass component reuse counts again
        // from the top row.
        if (index == 0) renderer.resetCounter()
        val settings = RdCellSettings(list.isEnabled, isSelected, cellHasFocus, isEditor, row = index, column = 0)
        // A list item that is not a BeControl fails the cast; an empty alignment list falls back
        // to Left.
        return renderer.reset(value as BeControl, settings, list, alignments.firstOrNull() ?: BeAlignment.Left)
    }
}
