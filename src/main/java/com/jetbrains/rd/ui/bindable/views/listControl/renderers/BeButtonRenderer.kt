/*
 * Renders button models in list or grid cells, either as a Swing JButton or as a component from
 * BeComponents.getNewSCCInstance. In editor mode, clicks are wired back to the model's action.
 * getNewInstance picks the component kind from the button style and content type. reset takes the
 * element from getElement and applies the background, text or icon, foreground and click handling.
 * It then tags the component with the model.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeButtonStyle
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.addMouseListener
import com.jetbrains.rd.ui.bindable.views.utils.getLabelShortcut
import com.jetbrains.rd.ui.bindable.views.utils.getLabelText
import com.jetbrains.rd.ui.icons.RdIconHost
import com.jetbrains.rd.util.reactive.fire
import javax.swing.JButton
import javax.swing.JComponent

class BeButtonRenderer(private val project: Project) : RdMultiRenderer<JComponent, BeButton>() {
    override fun isEditable(): Boolean = true
    /**
     * Every button model is reported as holding an editor, so a cell using this renderer is always
     * editable.
     */
    override fun containsEditor(model: BeButton): Boolean = true

    /**
     * Only NO_BORDER with content other than BeLabel or BeRichText yields a JButton. Every other
     * case comes from getNewSCCInstance, and true is passed only for NO_BORDER label or rich-text
     * content.
     */
    override fun getNewInstance(isEditor: Boolean, model: BeButton): JComponent {
        return when (model.style) {
            BeButtonStyle.DEFAULT -> BeComponents.getNewSCCInstance(false)
            BeButtonStyle.ICON_TEXT -> BeComponents.getNewSCCInstance(false)
            BeButtonStyle.TEXT -> BeComponents.getNewSCCInstance(false)
            BeButtonStyle.NO_BORDER -> {
                when (model.content) {
                    is BeLabel, is BeRichText -> BeComponents.getNewSCCInstance(true)
                    else -> JButton()
                }
            }
            BeButtonStyle.HYBRID -> BeComponents.getNewSCCInstance(false)
            BeButtonStyle.HYBRID_TEXT_ONLY -> BeComponents.getNewSCCInstance(false)
            BeButtonStyle.ICON -> BeComponents.getNewSCCInstance(false)
        }
    }

    override fun reset(component: JComponent?, value: BeButton, settings: RdCellSettings): JComponent {
        // The component argument is not read. The element comes from getElement, chosen by editor
        // mode and the model.
        val component = getElement(settings.isEditor, value)

        component.background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)

        val content = value.content

        val iconHost = RdIconHost.getInstance(project)

        if (component is JButton) {
            component.text = content.getLabelText()
            val shortcutIndex = content.shortcutIndex.value
            // A negative index means no mnemonic: with -1, the button's mnemonic is left as it
            // was.
            if (shortcutIndex >= 0) {
                component.mnemonic = content.getLabelShortcut()
            }

            if (settings.isEditor) {
                // The model's click signal fires only in editor mode. Render-only instances get no
                // listener.
                component.addActionListener { value.action.click.fire() }
            }
        } else if (component is SimpleColoredComponent) {
            // Content that is neither BeLabel nor BeRichText leaves the component's text and icon
            // unchanged.
            when (content) {
                is BeLabel -> BeLabelRenderer.resetLabel(
                    component,
                    content.getLabelText(),
                    content.icon.value,
                    settings,
                    iconHost,
                    content.settings,
                    content.tooltip.value
                )
                is BeRichText -> BeRichTextRenderer.resetRichText(
                    component,
                    content.text.valueOrNull,
                    content.icon.value,
                    settings,
                    iconHost,
                    content.settings,
                    content.tooltip.value
                )
            }

            // A disabled button takes the theme's disabled label color, which still depends on
            // whether the row is selected.
            component.foreground = if (value.enabled.value) {
                BeGridUI.getForeground(settings.isSelected, settings.hasFocus)
            } else {
                JBUI.CurrentTheme.Label.disabledForeground(settings.isSelected)
            }

            // Opaque, so the background set earlier is actually painted.
            component.isOpaque = true

            if (settings.isEditor) {
                value.addMouseListener(component)
            }
        }

        // The model is stored on the component under the client property key "L".
        component.putClientProperty("L", value)
        return component
    }
}
