/*
 * Fills a SimpleColoredComponent for a text cell: it clears the component, then sets the icon,
 * text, bold or plain font, enabled state and tooltip. The rich-text variant wraps its fragment in
 * html tags, or uses an empty string for null, and then follows the label path.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.ui.SimpleColoredComponent
import com.jetbrains.ide.model.uiautomation.BeTextSettings
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.icons.RdIconHost
import java.awt.Font

object BeLabelRenderer {
    fun resetLabel(component: SimpleColoredComponent, text: String, icon: String?, settings: RdCellSettings, iconHost: RdIconHost, textSettings: BeTextSettings, tooltip: String?) {
        // Without clearing, append would add the text after fragments left from a previous fill.
        component.clear()
        component.icon = iconHost.toIcon(icon)
        component.append(text)
        // Deriving from the current font keeps its family and size and changes only the style.
        component.font = component.font.deriveFont(if (textSettings.isBold) Font.BOLD else Font.PLAIN)
        component.isEnabled = settings.isEnabled
        component.toolTipText = tooltip
    }
}

object BeRichTextRenderer {
    /** [text] is an HTML fragment. */
    fun resetRichText(component: SimpleColoredComponent, text: String?, icon: String?, settings: RdCellSettings, iconHost: RdIconHost, textSettings: BeTextSettings, tooltip: String?) =
        BeLabelRenderer.resetLabel(component, text?.let { "<html>$it</html>" }.orEmpty(), icon, settings, iconHost, textSettings, tooltip)
}
