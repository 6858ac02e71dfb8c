package com.jetbrains.rd.platform.util

import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.platform.Range

/** Maps ranges and offsets of an earlier document version to the current text. */
interface IDocumentRangeShifter {
    fun shiftRange(v: AbstractDocumentVersion, range: Range, isVerifiable: Boolean, isGreedyToLeft: Boolean, isGreedyToRight: Boolean): Range
    fun shiftOnePoint(v: AbstractDocumentVersion, offset: Int, isStickingToRight: Boolean): Int
    fun shrinkHistory()
}
