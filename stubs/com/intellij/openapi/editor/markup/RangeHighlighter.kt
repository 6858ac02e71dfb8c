// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.UserDataHolder

interface RangeHighlighter : UserDataHolder {
    val textAttributesKey: TextAttributesKey?
    val startOffset: Int
    val endOffset: Int
}
