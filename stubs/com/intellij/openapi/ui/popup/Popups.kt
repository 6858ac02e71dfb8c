// Stand-in for the host IDE platform: only the members this project calls.
// A popup is shown nowhere: it only tells its listeners when it closes.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import java.awt.Dimension
import javax.swing.JList

class LightweightWindowEvent(val popup: JBPopup)

interface JBPopupListener {
    fun onClosed(event: LightweightWindowEvent) {}
}

class JBPopup(private val listeners: List<JBPopupListener>, private val onCancel: () -> Boolean) {
    fun show(point: RelativePoint) {}

    fun cancel() {
        if (onCancel()) listeners.forEach { it.onClosed(LightweightWindowEvent(this)) }
    }
}

class PopupChooserBuilder<T>(val list: JList<T>) {
    private val listeners = ArrayList<JBPopupListener>()
    private var onCancel: () -> Boolean = { true }

    fun setItemChoosenCallback(callback: () -> Unit) = this
    fun setCancelCallback(callback: () -> Boolean) = apply { onCancel = callback }
    fun addListener(listener: JBPopupListener) = apply { listeners.add(listener) }
    fun setMinSize(size: Dimension) = this
    fun createPopup() = JBPopup(listeners, onCancel)
}

class JBPopupFactory {
    fun <T> createListPopupBuilder(list: JList<T>) = PopupChooserBuilder(list)

    companion object {
        private val instance = JBPopupFactory()
        fun getInstance() = instance
    }
}
