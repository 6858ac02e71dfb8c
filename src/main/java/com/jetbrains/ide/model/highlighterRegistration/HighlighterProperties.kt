/*
 * Holds a highlighter's attribute id, with value equality as a data class.
 */
package com.jetbrains.ide.model.highlighterRegistration

data class HighlighterProperties(val attributeId: String)
