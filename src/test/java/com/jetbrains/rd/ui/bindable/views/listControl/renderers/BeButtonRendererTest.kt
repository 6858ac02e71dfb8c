/*
 * Checks how BeButtonRenderer turns a BeButton into a cell component: label and rich text content
 * become a SimpleColoredComponent and other text a JButton, the border follows the button style,
 * colours follow selection, focus and enabled state, and a click fires the button's action only
 * when the cell is an editor of an enabled button.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeButtonStyle
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Insets
import java.awt.event.MouseEvent
import javax.swing.JButton
import javax.swing.UIManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class BeButtonRendererTest {
    private val renderer = BeButtonRenderer(Project())

    /**
     * Builds settings with the given selection, focus and editor flags; reset returns the
     * component to draw.
     */
    private fun reset(button: BeButton, selected: Boolean = false, focus: Boolean = false, editor: Boolean = false) =
        renderer.reset(null, button, RdCellSettings(true, selected, focus, editor))

    @Test
    fun `a label button is drawn as its text`() {
        val c = reset(BeButton(BeLabel("Go"))) as SimpleColoredComponent
        assertEquals("Go", c.text)
        assertEquals(UIManager.getColor("List.background"), c.background)
        assertEquals(UIManager.getColor("List.foreground"), c.foreground)
    }

    @Test
    fun `each style gets its component`() {
        for (style in BeButtonStyle.values()) {
            val c = reset(BeButton(BeLabel("Go"), style)) as SimpleColoredComponent
            // Only NO_BORDER gets empty insets; every other style shares the look and feel's
            // Button.border.
            if (style == BeButtonStyle.NO_BORDER) assertEquals(Insets(0, 0, 0, 0), c.border.getBorderInsets(c))
            else assertSame(UIManager.getBorder("Button.border"), c.border, "$style")
        }
        val rich = reset(BeButton(BeRichText("<b>Go</b>"), BeButtonStyle.NO_BORDER)) as SimpleColoredComponent
        assertEquals("<html><b>Go</b></html>", rich.text)
        assertEquals(Insets(0, 0, 0, 0), rich.border.getBorderInsets(rich))
        // Content that is neither a label nor rich text comes back as a JButton with empty text.
        assertEquals("", (reset(BeButton(BeAbstractText(), BeButtonStyle.NO_BORDER)) as JButton).text)
    }

    @Test
    fun `background follows selection and focus, foreground greys out when disabled`() {
        val backgrounds = listOf(true to true, true to false, false to false).map { (s, f) -> reset(BeButton(BeLabel("x")), s, f).background }
        // Selected and focused, selected only, and neither must all give different backgrounds.
        assertEquals(3, backgrounds.toSet().size)
        val label = BeLabel("a")
        val button = BeButton(label)
        // After resetCounter the same button gives back the same component, redrawn with the new
        // text and the disabled foreground.
        renderer.resetCounter()
        val first = reset(button) as SimpleColoredComponent
        label.text.value = "b"
        button.enabled.value = false
        renderer.resetCounter()
        val again = reset(button) as SimpleColoredComponent
        assertSame(first, again)
        assertEquals("b", again.text)
        assertEquals(UIManager.getColor("Label.disabledForeground"), again.foreground)
    }

    @Test
    fun `clicks fire the action only in an editor of an enabled button`() {
        fun clicks(content: BeAbstractText, editor: Boolean, enabled: Boolean = true): Int {
            val button = BeButton(content, BeButtonStyle.NO_BORDER).apply { this.enabled.value = enabled }
            var count = 0
            button.action.click.advise(Lifetime.Eternal) { count++ }
            val c = reset(button, editor = editor)
            // JButtons are clicked directly; the coloured component gets a mouse click event at
            // 1,1 instead.
            if (c is JButton) c.doClick(0)
            else c.dispatchEvent(MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false))
            return count
        }
        // Both component kinds fire once only in editor mode, and a disabled button does not fire.
        assertEquals(1, clicks(BeLabel("x"), true))
        assertEquals(0, clicks(BeLabel("x"), false))
        assertEquals(0, clicks(BeLabel("x"), true, enabled = false))
        assertEquals(1, clicks(BeAbstractText(), true))
        assertEquals(0, clicks(BeAbstractText(), false))
    }
}
