// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui

import java.awt.Color
import java.awt.Point
import java.util.EventObject
import javax.swing.JComponent
import javax.swing.JLabel

interface HintListener : java.util.EventListener {
    fun hintHidden(eventObject: EventObject)
}

class HintHint {
    /**
     * These setters store nothing and return this, unlike the platform's HintHint, which keeps
     * each setting.
     */
    fun setTextBg(color: Color) = this
    fun setBorderColor(color: Color) = this
    fun setShowImmediately(value: Boolean) = this
}

class LightweightHint(val component: JComponent) {
    private val listeners = ArrayList<HintListener>()

    fun show(point: Point) {
        component.location = point
        component.isVisible = true
    }

    fun hide() {
        component.isVisible = false
        listeners.toList().forEach { it.hintHidden(EventObject(this)) }
    }

    fun addHintListener(listener: HintListener) = listeners.add(listener)
    fun removeHintListener(listener: HintListener) = listeners.remove(listener)
}

/** Text fragments in a row, drawn by a label. */
open class SimpleColoredComponent : JLabel() {
    fun append(fragment: String) {
        text = (text ?: "") + fragment
    }

    fun clear() {
        text = ""
        icon = null
    }
}
