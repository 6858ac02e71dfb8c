package com.jetbrains.rd.ide.editor.markup

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties

/** What the backend tells of a highlighter beside its range */
data class ExtendedBackendProperties(val backendId: Long?, val backendProperties: HighlighterProperties?, val handler: Any? = null)
