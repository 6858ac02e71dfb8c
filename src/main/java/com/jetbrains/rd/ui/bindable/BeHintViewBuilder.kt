/*
 * Turns a BeHint model into an editor hint shown through HintManagerImpl. The constructor builds
 * the Swing view from the hint content and copies position, display flags and timeout from a
 * BeHintComponentContext when one is given. It then hides any action buttons and wraps the view in
 * a LightweightHint. show() picks the anchor point, styles colors from a HintLabel in the view,
 * wires the hidden callback and the model's onHidden signal, and passes everything to the hint
 * manager. setOnHintHiddenCallback has effect only if called before show().
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.ui.HintListener
import com.intellij.ui.LightweightHint
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeHint
import com.jetbrains.ide.model.uiautomation.BeHintComponentContext
import com.jetbrains.ide.model.uiautomation.BeHintDisplayFlags
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import java.awt.Container
import java.awt.Point
import java.util.EnumSet
import java.util.EventObject
import javax.swing.JComponent

class BeHintViewBuilder(private val beHint: BeHint, private val lifetime: Lifetime, private val editor: Editor, project: Project) {
    private val lightweightHint: LightweightHint

    /**
     * Stays ABOVE unless a component context supplies another position.
     */
    private var position: Short = HintManager.ABOVE
    /**
     * While null, show() computes the anchor from the caret.
     */
    private var point: Point? = null
    /**
     * Zero means no HintManager hide or update flags; a context can replace it with its decoded
     * set.
     */
    private var flags: Int = 0
    private var timeout: Int = 0

    private var onHintHiddenCallback: (() -> Unit)? = null

    init {
        val view = beHint.content.getView(lifetime, project)

        position = HintManager.ABOVE

        // Only a BeHintComponentContext changes position, flags and timeout; a null or other
        // context keeps the defaults.
        beHint.context?.let { context ->
            if (context is BeHintComponentContext) {
                context.setContext()
            }
        }

        // Action buttons are disabled and made invisible before the view is wrapped.
        view.hideAllActionButtons()

        lightweightHint = LightweightHint(view)
    }

    private fun BeHintComponentContext.setContext(): BeHintViewBuilder {
        // Inside this extension, position, flags and timeout resolve to the context's properties,
        // so the builder's fields are written through the qualified this.
        this@BeHintViewBuilder.position = position.decode()
        this@BeHintViewBuilder.flags = flags.decode()
        this@BeHintViewBuilder.timeout = timeout

        return this@BeHintViewBuilder
    }

    /**
     * A null or unlisted position falls back to ABOVE.
     */
    private fun BePosition?.decode(): Short {
        return when (this) {
            BePosition.TOP -> HintManager.ABOVE
            BePosition.BOTTOM -> HintManager.UNDER
            BePosition.LEFT -> HintManager.LEFT
            BePosition.RIGHT -> HintManager.RIGHT
            else -> HintManager.ABOVE
        }
    }

    /**
     * ORs the HintManager bit of each flag, so an empty set yields 0 and {HideByAnyKey,
     * HideByEscape} yields HIDE_BY_ANY_KEY or HIDE_BY_ESCAPE.
     */
    private fun EnumSet<BeHintDisplayFlags>.decode(): Int {
        var result = 0
        for (flag in this) {
            result = result or when (flag) {
                BeHintDisplayFlags.HideByAnyKey -> HintManager.HIDE_BY_ANY_KEY
                BeHintDisplayFlags.UpdateByScrolling -> HintManager.UPDATE_BY_SCROLLING
                BeHintDisplayFlags.HideByMouseover -> HintManager.HIDE_BY_MOUSEOVER
                BeHintDisplayFlags.HideByLookupItemChange -> HintManager.HIDE_BY_LOOKUP_ITEM_CHANGE
                BeHintDisplayFlags.HideByCaretMove -> HintManager.HIDE_BY_CARET_MOVE
                BeHintDisplayFlags.HideByScrolling -> HintManager.HIDE_BY_SCROLLING
                BeHintDisplayFlags.HideByTextChange -> HintManager.HIDE_BY_TEXT_CHANGE
                BeHintDisplayFlags.DontConsumeEscape -> HintManager.DONT_CONSUME_ESCAPE
                BeHintDisplayFlags.HideByEscape -> HintManager.HIDE_BY_ESCAPE
                BeHintDisplayFlags.HideIfOutOfEditor -> HintManager.HIDE_IF_OUT_OF_EDITOR
                BeHintDisplayFlags.HideByOtherHint -> HintManager.HIDE_BY_OTHER_HINT
            }
        }
        return result
    }

    fun setOnHintHiddenCallback(onHintHidden: () -> Unit): BeHintViewBuilder {
        onHintHiddenCallback = onHintHidden
        return this
    }

    fun show() {
        // When the model signals onHidden during the lifetime, the hint is hidden once.
        beHint.onHidden.adviseOnce(lifetime) {
            lightweightHint.hide()
        }

        // A preset point wins; otherwise the point comes from the caret's logical position and the
        // decoded side.
        val point = point ?: HintManagerImpl.getHintPosition(lightweightHint, editor, editor.caretModel.logicalPosition, position)
        val hint = HintManagerImpl.createHintHint(editor, point, lightweightHint, position).setShowImmediately(true)

        val originalView = lightweightHint.component

        // A bare HintLabel lends its background; with no label anywhere, the standard border and
        // information colors are used.
        if (originalView is HintUtil.HintLabel) {
            hint.setTextBg(originalView.background)
        } else {
            val label = UIUtil.findComponentOfType(originalView, HintUtil.HintLabel::class.java)
            if (label == null) {
                hint.setBorderColor(HintUtil.getHintBorderColor()).setTextBg(HintUtil.getInformationColor())
            } else {
                // Paint every container between the label and the hint root with the label's background
                var component: Container = label
                // The label was found under originalView, so walking its parents reaches
                // originalView, the root, and stops there after coloring it too.
                do {
                    component = component.getParent()
                    component.background = label.background
                } while (component != originalView)

                hint.setTextBg(originalView.background)
            }
        }

        // The listener removes itself on the first hide, so the callback runs once per show().
        onHintHiddenCallback?.let { callback ->
            lightweightHint.addHintListener(object : HintListener {
                override fun hintHidden(eventObject: EventObject) {
                    lightweightHint.removeHintListener(this)
                    callback()
                }
            })
        }

        val manager = HintManagerImpl.getInstanceImpl()
        // Flags and timeout come from the context, or stay at their zero defaults.
        manager.showEditorHint(lightweightHint, editor, point, flags, timeout, false, hint)
    }

    private fun JComponent.hideAllActionButtons() {
        val actionButtons = UIUtil.findComponentsOfType(this, ActionButton::class.java)
        actionButtons.forEach {
            it.isEnabled = false
            it.isVisible = false
        }
    }
}
