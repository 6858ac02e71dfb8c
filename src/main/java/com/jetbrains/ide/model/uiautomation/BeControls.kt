/*
 * Declares the view models of controls that the backend describes. Each control extends BeControl,
 * takes a unique number from a counter shared by every control, and exposes its state as reactive
 * properties and signals. Buttons, grids and style wrappers hold other controls in content or
 * items fields, so controls form a tree that descendants() walks. Enums and data classes describe
 * sizes, margins, alignment, validation, tree options and hint behaviour.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.ide.model.popups.ProtoViewModel
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicLong

open class BeControl : ProtoViewModel {
    /**
     * The counter is shared by all controls and is atomic, so each control gets its own number
     * even when controls are built on several threads; the first control built gets 1.
     */
    val rdid: Long = ids.incrementAndGet()
    val controlId = Property("")
    val dataId = Property("")
    /**
     * An OptProperty starts with no value, unlike the Property fields, which start with their
     * given default.
     */
    val uniqueId = OptProperty<Int>()
    val enabled = Property(true)
    val tooltip = Property<String?>(null)
    val visible = OptProperty<ControlVisibility>()
    private val extensions = HashMap<String, Any?>()

    /**
     * getOrPut calls create only when the name is missing or maps to null, so a stored null is
     * created again. The unchecked cast means a name read back as a different type fails only
     * where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getOrCreateExtension(name: String, create: () -> T): T = extensions.getOrPut(name, create) as T

    private companion object {
        /**
         * A single counter for every BeControl, in all subclasses.
         */
        val ids = AtomicLong()
    }
}

enum class ControlVisibility { Visible, Hidden }

data class BeTextSettings(val isBold: Boolean = false)

open class BeAbstractText(val settings: BeTextSettings = BeTextSettings()) : BeControl() {
    /**
     * Used as an index into the label text by labelShortcut; the default -1 lies outside any text.
     */
    val shortcutIndex = Property(-1)
    /** Id of the control that this text labels */
    val target = Property("")
    val icon = Property<String?>(null)
}

class BeLabel(text: String, settings: BeTextSettings = BeTextSettings()) : BeAbstractText(settings) {
    val text = Property(text)
}

/** Text with markup (an HTML fragment) */
class BeRichText(text: String? = null, settings: BeTextSettings = BeTextSettings()) : BeAbstractText(settings) {
    val text = OptProperty(text)
}

abstract class BeAbstractButton : BeControl()

class BeAction {
    val click = Signal<Unit>()
}

enum class BeButtonStyle { DEFAULT, ICON_TEXT, TEXT, NO_BORDER, HYBRID, HYBRID_TEXT_ONLY, ICON }

/**
 * content is the button's visible text, and descendants() treats it as the button's only child.
 */
class BeButton(val content: BeAbstractText, val style: BeButtonStyle = BeButtonStyle.DEFAULT) : BeAbstractButton() {
    val action = BeAction()
}

class BeToggleButton : BeAbstractButton() {
    val isChecked = Property(false)
}

enum class ValidationStates { validationPassed, validationWarning, validationError }

data class ValidationResult(val state: ValidationStates, val message: String)

open class BeControlWithValidation : BeControl() {
    val validationResult = OptProperty<ValidationResult>()
}

enum class BeAlignment { Left, Right, Top, Bottom, Center, Stretch, Default, JustifiedDefault }

enum class BeSizingType { Fill, Fit }

data class BeUnitSize(val unit: BeSizingType)

enum class BeMarginType { None, OnePx, Checkbox }

data class BeMarginItem(val unit: BeMarginType, val value: Int)

data class BeMargin(val left: BeMarginItem, val top: BeMarginItem, val right: BeMarginItem, val bottom: BeMarginItem)

data class BeGridColumnDefinition(val size: BeUnitSize)

class BeGridElement(val content: BeControl, val size: BeUnitSize, val alignment: BeAlignment = BeAlignment.Default)

class BeSpanColumnElement(val content: BeGridElement, val columnSpan: Int = 1)

class BeSpanRowElement(val size: BeUnitSize, columns: List<BeSpanColumnElement>) {
    /**
     * The row's cells, seeded with the columns given to the constructor.
     */
    val content = OptProperty(columns)
}

class BeSpanGrid(val columns: List<BeGridColumnDefinition>, val intercellSpacing: BeMargin) : BeControl() {
    val items = OptProperty<List<BeSpanRowElement>>()
}

data class BeOpacity(val opacity: Float)

data class BeStyleMargin(val margin: BeMargin)

/** A colour as ARGB */
data class BeBackgroundColor(val color: Int)

/**
 * Wraps a single control; each style property starts null.
 */
class BeStyleControl(val content: BeControl) : BeControl() {
    val opacity = Property<BeOpacity?>(null)
    val margin = Property<BeStyleMargin?>(null)
    val backgroundColor = Property<BeBackgroundColor?>(null)
}

class BeTreeGrid : BeControl() {
    /** Whether the backend is still working on the content */
    val progress = Property(false)
    val emptyText = Property("")
}

enum class ChildOffsetSize { DEFAULT }

enum class BeScrollSettings { DO_NOT_AUTOSCROLL }

enum class BeShowBorders { All }

enum class BeTreeSelection { Single }

class BeBackendContextMenu

enum class BePosition { TOP, BOTTOM, LEFT, RIGHT }

/**
 * Combined in an EnumSet by BeHintComponentContext.
 */
enum class BeHintDisplayFlags {
    HideByAnyKey, UpdateByScrolling, HideByMouseover, HideByLookupItemChange, HideByCaretMove, HideByScrolling,
    HideByTextChange, DontConsumeEscape, HideByEscape, HideIfOutOfEditor, HideByOtherHint
}

abstract class BeHintContext

class BeHintComponentContext(val position: BePosition?, val flags: EnumSet<BeHintDisplayFlags>, val timeout: Int) : BeHintContext()

class BeHint(val content: BeControl, val context: BeHintContext?) {
    val onHidden = Signal<Unit>()
}

class UIAutomationInteractionModel {
    /**
     * An observable list of tool window controls.
     */
    val activeToolWindows = com.jetbrains.rd.util.reactive.ViewableList<BeControl>()
}
