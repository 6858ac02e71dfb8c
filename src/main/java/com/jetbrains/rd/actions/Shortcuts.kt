/*
 * Classifies IDE shortcuts as single-keystroke letter keys, either bare or with Shift alone, by
 * reducing each keystroke's modifiers to the extended masks and comparing them exactly.
 */
package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Shortcut
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

internal fun Shortcut.isUpperLetter(): Boolean {
    if (this !is KeyboardShortcut) return false
    // Only single-stroke shortcuts qualify
    if (secondKeyStroke != null) return false
    return firstKeyStroke.isUpperLetter()
}

/**
 * Two-stroke chords are rejected here too, so only one bare letter A–Z passes.
 */
internal fun Shortcut.isSingleFirstLetter(): Boolean {
    if (this !is KeyboardShortcut) return false
    if (secondKeyStroke != null) return false
    return firstKeyStroke.isSingleLetter()
}

private fun KeyStroke.isUpperLetter() = isLetter() && isShift()

private fun KeyStroke.isSingleLetter() = isLetter() && isNoModifiers()

private fun KeyStroke.isLetter() = this.keyCode in KeyEvent.VK_A..KeyEvent.VK_Z

/**
 * Equality, not a bit test: Shift+A modifiers 65 (1 | 64) mask to 64 and match, while Ctrl+Shift+A
 * fails.
 */
private fun KeyStroke.isShift() = modifiersEx == InputEvent.SHIFT_DOWN_MASK

private fun KeyStroke.isNoModifiers() = modifiersEx == 0

// Drops the legacy modifier bits (0x3f) and keeps only the extended *_DOWN_MASK ones
private val KeyStroke.modifiersEx
    get() = modifiers and 0x3f.inv()
