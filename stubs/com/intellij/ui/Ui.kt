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
    var textBg: Color? = null
        private set
    var borderColor: Color? = null
        private set
    var showImmediately = false
        private set

    fun setTextBg(color: Color) = apply { textBg = color }
    fun setBorderColor(color: Color) = apply { borderColor = color }
    fun setShowImmediately(value: Boolean) = apply { showImmediately = value }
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
