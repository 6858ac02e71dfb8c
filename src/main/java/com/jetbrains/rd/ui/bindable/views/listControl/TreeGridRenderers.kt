package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import javax.swing.JComponent

/** Draws cells of a tree or grid for one kind of control. */
interface ITreeGridRenderer<T : BeControl> {
    fun reset(component: JComponent?, value: T, settings: RdCellSettings): JComponent
    fun isEditable(): Boolean
    fun containsEditor(model: T): Boolean
    /** Calls [update] when what is drawn of [element] changes, until [lifetime] ends. */
    fun addUpdate(element: T, lifetime: Lifetime, update: () -> Unit)
    /** Starts a new pass of drawing. */
    fun resetCounter()
}

interface IRendererOwner {
    fun <T : BeControl> getRenderer(viewModel: T): ITreeGridRenderer<T>?
}

interface IActionOwner {
    fun getAction(lifetime: Lifetime, viewModel: BeControl): AnAction?
}

fun bindProgress(lifetime: Lifetime, progress: IProperty<Boolean>, setBusy: (Boolean) -> Unit) = progress.advise(lifetime, setBusy)

/** Data key under which a tree gives the id of its control */
val CONTROL_ID_DATA_KEY = DataKey<String>("BeControl.controlId")

fun treeGetData(controlId: String, dataId: String, logger: Logger): Any? {
    if (CONTROL_ID_DATA_KEY.`is`(dataId)) return controlId
    logger.trace { "$controlId has no data for $dataId" }
    return null
}
