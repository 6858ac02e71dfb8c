/*
 * Immutable value bundling a list cell's state flags with an optional row and column position.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

/**
 * Callers may omit row and column, which then default to -1, and highlighting, which defaults off.
 */
data class RdCellSettings(val isEnabled: Boolean, val isSelected: Boolean, val hasFocus: Boolean, val isEditor: Boolean, val applyHighlighting: Boolean = false, val row:Int = -1, val column:Int = -1)
