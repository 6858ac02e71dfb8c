/*
 * Helpers shared by control views. They build panels with a zero-inset MigLayout and text
 * components drawn with or without a button border. They convert margin items to pixels for
 * borders and MigLayout sizes, read a text control's string and mnemonic, and send mouse clicks to
 * a button's click signal.
 */
package com.jetbrains.rd.ui.bindable.views.utils

import com.intellij.ui.SimpleColoredComponent
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginItem
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.util.reactive.fire
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.UIManager
import javax.swing.border.Border
import net.miginfocom.swing.MigLayout

object BeComponents {
    fun getMigLayout(): MigLayout = MigLayout("ins 0, gap 0, novisualpadding")

    fun getNewGridInstance(): JPanel = JPanel(getMigLayout())

    /** A text component; one with a border looks like a button. */
    fun getNewSCCInstance(isBorderless: Boolean): SimpleColoredComponent = SimpleColoredComponent().apply {
        border = if (isBorderless) JBUI.Borders.empty() else UIManager.getBorder("Button.border")
    }
}

enum class BeMarginDirection { L, T, R, B }

/**
 * OnePx counts value pixels, and Checkbox counts value checkbox-icon widths: 2 with a 16-pixel
 * icon gives 32, and no icon gives 0.
 */
private fun BeMarginItem.toPixels(): Int = when (unit) {
    BeMarginType.None -> 0
    BeMarginType.OnePx -> value
    BeMarginType.Checkbox -> value * (UIManager.getIcon("CheckBox.icon")?.iconWidth ?: 0)
}

/** The margin on one side, as a MigLayout size */
fun marginTypeToString(margin: BeMargin, direction: BeMarginDirection): String {
    val item = when (direction) {
        BeMarginDirection.L -> margin.left
        BeMarginDirection.T -> margin.top
        BeMarginDirection.R -> margin.right
        BeMarginDirection.B -> margin.bottom
    }
    // For example, OnePx with value 4 gives "4px".
    return "${item.toPixels()}px"
}

/**
 * The arguments follow the empty border's top, left, bottom, right order, not BeMargin's left,
 * top, right, bottom order.
 */
fun marginToBorder(margin: BeMargin): Border =
    JBUI.Borders.empty(margin.top.toPixels(), margin.left.toPixels(), margin.bottom.toPixels(), margin.right.toPixels())

/**
 * Rich text without a value, and any other kind of text control, give an empty string.
 */
fun BeAbstractText.getLabelText(): String = when (this) {
    is BeLabel -> text.value
    is BeRichText -> text.valueOrNull.orEmpty()
    else -> ""
}

/** The mnemonic: the character at the shortcut index */
val BeAbstractText.labelShortcut: Char get() = getLabelText()[shortcutIndex.value]

/** The key code of the mnemonic */
fun BeAbstractText.getLabelShortcut(): Int = KeyEvent.getExtendedKeyCodeForChar(labelShortcut.code)

/** Clicks on [component] click the button while it is enabled. */
fun BeButton.addMouseListener(component: JComponent) = component.addMouseListener(object : MouseAdapter() {
    // mouseClicked follows a press and release at one spot, so a drag does not click.
    override fun mouseClicked(e: MouseEvent) {
        // enabled is read at each click, so disabling the button stops clicks without removing the
        // listener.
        if (enabled.value) action.click.fire()
    }
})
