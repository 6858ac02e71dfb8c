/*
 * Checks how the shortcut predicates isUpperLetter and isSingleFirstLetter classify keyboard
 * shortcuts built from KeyStroke strings: kinds returns both answers as a pair, so "shift A" must
 * give (true, false), a bare "A" (false, true), and F1, a ctrl modifier or a second stroke (false,
 * false).
 */
package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.KeyboardShortcut
import javax.swing.KeyStroke
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ShortcutsTest {
    private fun shortcut(first: String, second: String? = null) =
        KeyboardShortcut(KeyStroke.getKeyStroke(first), second?.let { KeyStroke.getKeyStroke(it) })

    private fun kinds(first: String, second: String? = null) = shortcut(first, second).let { it.isUpperLetter() to it.isSingleFirstLetter() }

    @Test
    fun `shift and a letter is an upper letter, a bare letter a single first letter`() {
        assertEquals(true to false, kinds("shift A"))
        assertEquals(false to true, kinds("A"))
    }

    @Test
    fun `other keys, other modifiers and second strokes are neither`() {
        for ((first, second) in listOf("F1" to null, "ctrl A" to null, "A" to "B", "shift A" to "B"))
            assertEquals(false to false, kinds(first, second), "$first $second")
    }
}
