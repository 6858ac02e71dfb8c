package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/**
 * A renderer that keeps a component for each cell it draws in a pass: the cell drawn at the same place of the next
 * pass, for the same model, gets the same component back. Editors always get a new one.
 */
abstract class RdMultiRenderer<C : JComponent, T : BeControl> : ITreeGridRenderer<T> {
    private val elements = ArrayList<Pair<T, C>>()
    private var counter = 0

    abstract fun getNewInstance(isEditor: Boolean, model: T): C

    fun getElement(isEditor: Boolean, model: T): C {
        if (isEditor) return getNewInstance(true, model)
        val index = counter++
        elements.getOrNull(index)?.takeIf { it.first === model }?.let { return it.second }
        val element = getNewInstance(false, model)
        if (index < elements.size) elements[index] = model to element else elements.add(model to element)
        return element
    }

    override fun isEditable(): Boolean = false

    override fun addUpdate(element: T, lifetime: Lifetime, update: () -> Unit) {}

    override fun resetCounter() {
        counter = 0
    }
}
