/*
 * Checks how DocumentLogRangeShifter carries a range or a single offset from an older document
 * version to the latest one by replaying the changes recorded in a DocumentLog. Each test builds a
 * log at version 0, adds one change per version, then shifts the fixed range 5..10 or the point 5,
 * expecting Range.invalidRange or -1 when the position can't be carried over.
 */
package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.model.*
import com.jetbrains.rd.ide.model.RdTextModificationKind.*
import com.jetbrains.rd.platform.Range
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DocumentLogRangeShifterTest {
    private val doc = RdDocumentId(1)
    private val r = Range(5, 10)
    private val invalid = Range.invalidRange

    private fun v(value: Int) = RdDocumentVersion(value)
    private fun ch(offset: Int, old: String, new: String, kind: RdTextModificationKind = Default, move: Int = offset) =
        RdDocumentChange(doc, offset, old, new, kind, move)

    /**
     * Versions follow list order: the first change is stored at version 1, the second at 2, so
     * shifting from version n replays only the changes added after n.
     */
    private fun shifter(vararg changes: RdDocumentChangeBase) = DocumentLogRangeShifter(DocumentLog(v(0)).apply {
        changes.forEachIndexed { i, c -> add(v(i + 1), c) }
    })

    private fun range(c: RdDocumentChange, verifiable: Boolean = false, left: Boolean = false, right: Boolean = false) =
        shifter(c).shiftRange(v(0), r, verifiable, left, right)

    private fun DocumentLogRangeShifter.shift(from: Int, range: Range = r) = shiftRange(v(from), range, false, false, false)

    private fun point(c: RdDocumentChange, stickingToRight: Boolean) = shifter(c).shiftOnePoint(v(0), 5, stickingToRight)

    @Test
    fun `ranges and points follow the changes made since their version`() {
        // The insert at 0 moves 5..10 to 8..13; "zz" at 6 lies before the new start, giving
        // 10..15; the deletion at 20 is past the range and changes nothing. The point 5 goes 5, 8,
        // 10 the same way.
        val shifter = shifter(ch(0, "", "abc"), ch(6, "", "zz"), ch(20, "12345", ""))
        assertEquals(Range(10, 15), shifter.shift(0))
        assertEquals(10, shifter.shiftOnePoint(v(0), 5, false))
    }

    @Test
    fun `range edges, greedy sides and verifiable ranges`() {
        // An insertion exactly at an edge stays outside the range unless that side is greedy or
        // the change kind names that side. A change inside a verifiable range invalidates it, and
        // a deletion that crosses only one edge, as 8..12 does, invalidates even a plain range.
        assertEquals(r, range(ch(10, "", "xy")), "end")
        assertEquals(Range(5, 12), range(ch(10, "", "xy"), right = true), "end, greedy")
        assertEquals(Range(5, 12), range(ch(10, "", "xy", RightSide)), "end, right side")
        assertEquals(r, range(ch(10, "", "xy", LeftSide)), "end, left side")
        assertEquals(Range(7, 12), range(ch(5, "", "xy")), "start")
        assertEquals(Range(5, 12), range(ch(5, "", "xy"), left = true), "start, greedy")
        assertEquals(Range(5, 12), range(ch(5, "", "xy", LeftSide)), "start, left side")
        assertEquals(Range(5, 12), range(ch(6, "ab", "wxyz")), "replace inside")
        assertEquals(invalid, range(ch(6, "ab", "wxyz"), verifiable = true), "verifiable")
        assertEquals(Range(5, 5), range(ch(5, "abcde", "")), "delete it")
        assertEquals(Range(2, 7), range(ch(2, "abc", "")), "delete before")
        assertEquals(invalid, range(ch(3, "abcd", "")), "delete over start")
        assertEquals(invalid, range(ch(8, "abcd", "")), "delete over end")
    }

    @Test
    fun `a range inside moved text moves with it, others shift as usual`() {
        // "abcXYZ" -> "cXYZab"
        val forward = shifter(ch(6, "", "ab", move = 0), ch(0, "ab", ""))
        // The insert carries move = 0, so 0..2 travels with its text to 6..8 and the later
        // deletion at 0 brings it to 4..6, while 3..5 only loses the two deleted characters.
        assertEquals(Range(4, 6), forward.shift(0, Range(0, 2)), "forward, moved")
        assertEquals(Range(1, 3), forward.shift(0, Range(3, 5)), "forward, other")
        // "XYZab" -> "abXYZ"
        val backward = shifter(ch(0, "", "ab", move = 5), ch(5, "ab", ""))
        assertEquals(Range(0, 2), backward.shift(0, Range(3, 5)), "backward, moved")
        assertEquals(Range(2, 4), backward.shift(0, Range(0, 2)), "backward, other")
    }

    @Test
    fun `points after, at and inside changes`() {
        assertEquals(5, point(ch(7, "", "xy"), true), "insert after")
        assertEquals(7, point(ch(5, "", "xy"), true), "at, sticking right")
        assertEquals(5, point(ch(5, "", "xy"), false), "at")
        assertEquals(-1, point(ch(3, "abcde", ""), true), "deleted, sticking right")
        assertEquals(-1, point(ch(3, "abcde", ""), false), "deleted")
    }

    @Test
    fun `only changes after the version count, none across a reset or from an unknown version`() {
        // Version 2 is a reset. Shifting from 0 or 1 would have to cross it, and 7 is a version
        // the log never had, so both give invalid results; from 2 only the insert of "xy" applies.
        val shifter = shifter(ch(0, "", "abc"), RdResetDocumentChange(doc, "text"), ch(0, "", "xy"))
        for (from in listOf(0, 1, 7)) {
            assertEquals(invalid, shifter.shift(from), "range from $from")
            assertEquals(-1, shifter.shiftOnePoint(v(from), 5, true), "point from $from")
        }
        assertEquals(Range(7, 12), shifter.shift(2))
        assertEquals(7, shifter.shiftOnePoint(v(2), 5, true))
        assertEquals(r, shifter.shift(3))
    }
}
