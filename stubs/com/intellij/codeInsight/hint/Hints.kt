// Stand-in for the host IDE platform: only the members this project calls.
// A hint is shown by making its component visible; nothing is drawn over an editor.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.ui.HintHint
import com.intellij.ui.LightweightHint
import java.awt.Color
import java.awt.Point
import javax.swing.JPanel
import javax.swing.UIManager

abstract class HintManager {
    companion object {
        const val ABOVE: Short = 1
        const val UNDER: Short = 2
        const val LEFT: Short = 3
        const val RIGHT: Short = 4
        const val HIDE_BY_ANY_KEY = 0x01
        const val HIDE_BY_TEXT_CHANGE = 0x02
        const val HIDE_BY_OTHER_HINT = 0x04
        const val HIDE_BY_SCROLLING = 0x08
        const val HIDE_IF_OUT_OF_EDITOR = 0x10
        const val UPDATE_BY_SCROLLING = 0x20
        const val HIDE_BY_LOOKUP_ITEM_CHANGE = 0x40
        const val HIDE_BY_MOUSEOVER = 0x80
        const val DONT_CONSUME_ESCAPE = 0x100
        const val HIDE_BY_CARET_MOVE = 0x200
        const val HIDE_BY_ESCAPE = 0x400
    }
}

class HintManagerImpl : HintManager() {
    /**
     * Flags and timeout are ignored here; the platform hides the hint on the events the flags name
     * and after the timeout.
     */
    fun showEditorHint(hint: LightweightHint, editor: Editor, point: Point, flags: Int, timeout: Int, reviveOnEditorChange: Boolean, hintInfo: HintHint) =
        hint.show(point)

    companion object {
        private val instance = HintManagerImpl()

        fun getInstanceImpl(): HintManagerImpl = instance

        // Gives column and line as the point, not the pixel position the platform computes.
        fun getHintPosition(hint: LightweightHint, editor: Editor, position: LogicalPosition, constraint: Short): Point =
            Point(position.column, position.line)

        fun createHintHint(editor: Editor, point: Point, hint: LightweightHint, constraint: Short): HintHint = HintHint()
    }
}

object HintUtil {
    class HintLabel : JPanel()

    fun getHintBorderColor(): Color = UIManager.getColor("ToolTip.foreground")
    fun getInformationColor(): Color = UIManager.getColor("ToolTip.background")
}
