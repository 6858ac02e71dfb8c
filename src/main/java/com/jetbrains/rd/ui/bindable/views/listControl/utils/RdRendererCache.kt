package com.jetbrains.rd.ui.bindable.views.listControl.utils

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.ViewRegistry
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import javax.swing.JComponent
import javax.swing.JLabel

/** The cell renderers of a project's controls, one per kind of control. */
class RdRendererCache(private val project: Project) {
    private val renderers = HashMap<Class<*>, ITreeGridRenderer<BeControl>?>()

    fun getByKey(model: BeControl, project: Project): ITreeGridRenderer<BeControl>? =
        renderers.getOrPut(model.javaClass) { ViewRegistry.getInstance(project).getRenderer(model) }

    /** The cell of [model]; a control without a renderer gets an empty one. */
    fun getComponent(model: BeControl, table: JComponent?, settings: RdCellSettings): JComponent =
        getByKey(model, project)?.reset(table, model, settings) ?: JLabel()

    fun isEditable(model: BeControl?): Boolean {
        model ?: return false
        val renderer = getByKey(model, project) ?: return false
        return renderer.isEditable() || renderer.containsEditor(model)
    }

    fun resetCounter() = renderers.values.forEach { it?.resetCounter() }
}
