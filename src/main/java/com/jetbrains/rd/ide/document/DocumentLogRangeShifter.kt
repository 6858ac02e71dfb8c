/*
 * Maps a range or offset recorded against an older document version forward to the current text by
 * replaying each later change in the document log. For each change, edges before it stay put,
 * edges after it shift by the change's length difference, and edges touching it follow the
 * change's side kind or the greedy flags. A reset, a base version missing from the log, or a
 * change cutting into the range gives an invalid result.
 */
package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdResetDocumentChange
import com.jetbrains.rd.ide.model.RdTextModificationKind
import com.jetbrains.rd.platform.Range
import com.jetbrains.rd.platform.util.IDocumentRangeShifter

internal class DocumentLogRangeShifter(private val documentLog: DocumentLog) : IDocumentRangeShifter {

  override fun shiftRange(v: AbstractDocumentVersion, range: Range, isVerifiable: Boolean, isGreedyToLeft: Boolean, isGreedyToRight: Boolean): Range {
    assert(range.isNormalized) { "only normalized ranges ([a, b] a <= b) are supported: $range" }
    val initialRangeVersion = v as RdDocumentVersion
    if (!checkVersions(initialRangeVersion)) {
      return Range.invalidRange
    }

    var start = range.start
    var end = range.end

    for ((changeVersion, change) in documentLog) {
      // Changes at or before the range's own version are already reflected in its offsets.
      if (changeVersion.value <= initialRangeVersion.value)
        continue

      if (change is RdResetDocumentChange)
        return Range.invalidRange

      check(change is RdDocumentChange) { "change not changes is not supported: $change" }

      val oldLength = change.oldText.length
      val newLength = change.newText.length
      val changeOffset = change.offset
      val changeEnd = changeOffset + oldLength
      val delta = newLength - oldLength

      if (oldLength == 0 && change.moveOffset != changeOffset) {
        // a moved insert: if the range lies inside the moved text, it moves along with it
        val restoredMoveOffset = if (change.moveOffset <= changeOffset) change.moveOffset
                                 else change.moveOffset - newLength
        // If the range sat inside text whose old place is restored here, it moves with it:
        // moveOffset 20, offset 5 and 4 new chars restore 16, so [17,19] lies in [16,20] and
        // becomes [6,8].
        if (restoredMoveOffset <= start && end <= restoredMoveOffset + newLength) {
          start += changeOffset - restoredMoveOffset
          end += changeOffset - restoredMoveOffset
          continue
        }
      }

      // An end touching the change start absorbs the insert only when sticking right; for example,
      // [2,5] with "ab" inserted at 5 becomes [2,7]. Otherwise the next check leaves the range
      // unchanged.
      if (end == changeOffset) {
        if (change.modificationKind === RdTextModificationKind.RightSide || isGreedyToRight) {
          // stick to right
          end += delta
          continue
        }
      }
      if (end <= changeOffset) {
        continue
      }
      // Here start stays and only end grows, so the range keeps its place and takes in the
      // change's new length.
      if (start == changeEnd) {
        if (change.modificationKind === RdTextModificationKind.LeftSide || isGreedyToLeft) {
          // stick to left
          end += delta
          continue
        }
      }
      if (start >= changeEnd) {
        // shift range
        start += delta
        end += delta
        continue
      }

      // Only overlaps remain: the range must fully contain the change and be non-verifiable. For
      // example, [2,10] with 3 chars at 4 replaced by 5 becomes [2,12].
      if (start > changeOffset)
        return Range.invalidRange
      if (changeEnd > end)
        return Range.invalidRange
      if (isVerifiable)
        return Range.invalidRange
      end += delta
    }
    return Range(start, end)
  }

  override fun shiftOnePoint(v: AbstractDocumentVersion, offset: Int, isStickingToRight: Boolean): Int {
    var diff = 0
    val initialRdVersion = v as RdDocumentVersion
    if (!checkVersions(initialRdVersion)) {
      return -1
    }
    for ((changeVersion, change) in documentLog) {
      if (changeVersion.value <= initialRdVersion.value) continue
      if (change is RdResetDocumentChange) return -1
      check(change is RdDocumentChange) { "change not changes is not supported: $change" }
      val curOffset = offset + diff
      val oldLen = change.oldText.length
      val newLen = change.newText.length
      // An offset inside or at either edge of a pure insert moves only when sticking right. Any
      // change that removes text around it, even at its edges, loses the offset.
      if (curOffset >= change.offset && curOffset <= change.offset + oldLen) {
        if (oldLen == 0) {
          if (isStickingToRight) diff += newLen - oldLen
        }
        else {
          return -1
        }
      }
      else if (curOffset <= change.offset) {
        continue
      }
      else {
        diff += newLen - oldLen
      }
    }
    // Failure is reported as -1 rather than an offset.
    return offset + diff
  }

  override fun shrinkHistory() = Unit

  private fun checkVersions(initialRangeVersion: RdDocumentVersion): Boolean {
    if (!documentLog.contains(initialRangeVersion)) return false
    return true
  }
}
