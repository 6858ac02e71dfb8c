/*
 * Pairs a highlighter's id and properties with its start and end offsets.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties

data class HighlighterModel(val id: Long, val properties: HighlighterProperties, val start: Int, val end: Int)
