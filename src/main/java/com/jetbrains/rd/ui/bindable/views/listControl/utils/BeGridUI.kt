/*
 * Picks cell colours from the Swing look-and-feel defaults, according to selection and focus.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.utils

import java.awt.Color
import javax.swing.UIManager

/** Colours of grid and tree cells */
object BeGridUI {
    /**
     * A selection without focus uses the inactive selection colour, falling back to the panel
     * background when the theme lacks that key.
     */
    fun getBackground(isSelected: Boolean, hasFocus: Boolean): Color = when {
        !isSelected -> UIManager.getColor("List.background")
        hasFocus -> UIManager.getColor("List.selectionBackground")
        else -> UIManager.getColor("List.selectionInactiveBackground") ?: UIManager.getColor("Panel.background")
    }

    /**
     * Only a focused selection gets the selection foreground; an unfocused selection keeps the
     * normal list foreground.
     */
    fun getForeground(isSelected: Boolean, hasFocus: Boolean): Color =
        if (isSelected && hasFocus) UIManager.getColor("List.selectionForeground") else UIManager.getColor("List.foreground")
}
