// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon.impl

import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.Key

class HighlightInfo {
    companion object {
        val KEY = Key<HighlightInfo>("HighlightInfo")

        fun fromRangeHighlighter(highlighter: RangeHighlighter): HighlightInfo? = highlighter.getUserData(KEY)
    }
}
