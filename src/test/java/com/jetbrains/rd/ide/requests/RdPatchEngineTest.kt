/*
 * Checks how RdPatchEngine turns UI, editor, document and clipboard changes into RdPatch objects.
 * Outside a bulk update each change is handed to sendPatch at once; inside executeBulkUpdate, or
 * while the lifetime from startBulkUpdateOnUnknownOperation lives, changes are gathered instead.
 * The last tests read the expected and updated versions and the extensions back out of a patch.
 */
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.model.*
import com.jetbrains.rd.protocol.*
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class RdPatchEngineTest {
    /**
     * Keeps sent patches in a list instead of sending them, and routes the editor form of
     * executeBulkUpdate to the form without an editor.
     */
    private class Engine : RdPatchEngine() {
        val sent = ArrayList<RdPatch>()
        override fun sendPatch(patch: RdPatch) { sent += patch }
        override suspend fun executeBulkUpdate(editor: Editor, block: suspend () -> Unit) = executeBulkUpdate(block)
        fun startUnknown() = startBulkUpdateOnUnknownOperation("test")
    }

    private val engine = Engine()
    private val ui = RdUIChange()
    private val control = TextControlId(RdDocumentId(1), 7)
    private val steps = listOf(RdFeatureStep("typing"), RdEditorChange(control, 3), RdDocumentChange(RdDocumentId(2), 0, "", "a"), RdClipboardChange("c"))

    private fun sendAll() = engine.run {
        sendUIChange(steps[0] as RdFeatureStep)
        // The editor change expects editor version 3 and leaves 4, and expects version 5 of the
        // document its control belongs to; the last tests read these numbers back.
        sendEditorChange(steps[1] as RdEditorChange, RdEditorVersion(3), RdEditorVersion(4), RdDocumentVersion(5))
        sendDocumentChange(steps[2] as RdDocumentChange, RdDocumentVersion(8), RdDocumentVersion(9))
        sendClipboardChange(steps[3] as RdClipboardChange, 1, 2)
    }

    /**
     * Returns the patch the bulk update gathered, or null when the block sent nothing.
     */
    private fun bulk(block: () -> Unit) = runBlocking { engine.executeBulkUpdate { block() } }

    @Test
    fun `each change sent alone goes out as its own patch`() {
        sendAll()
        assertEquals(steps.map { listOf(it) }, engine.sent.map { it.steps })
    }

    @Test
    fun `a bulk update gathers its changes into the patch it returns`() {
        assertEquals(steps, bulk { sendAll() }!!.steps)
        assertNull(bulk {})
        var inner: RdPatch? = null
        // The inner bulk update keeps its own change: its patch holds only ui, and the outer patch
        // holds only the four changes sent after it.
        val outer = bulk { inner = bulk { engine.sendUIChange(ui) }; sendAll() }
        assertEquals(listOf(ui), inner!!.steps, "nested")
        assertEquals(steps, outer!!.steps, "outer")
        assertEquals(0, engine.sent.size)
        // A failing block passes its exception on and still ends the bulk update, so the next
        // change is sent alone.
        assertThrows(IllegalStateException::class.java) { bulk { error("failed") } }
        assertFalse(engine.bulkUpdateInProgress)
        engine.sendUIChange(ui)
        assertEquals(1, engine.sent.size)
    }

    @Test
    fun `an unknown operation gathers changes until its lifetime ends`() {
        val first = engine.startUnknown()
        engine.sendUIChange(ui)
        assertEquals(0, engine.sent.size)
        // Starting another unknown operation ends the previous one. A bulk update or dispose ends
        // it too, and after dispose the call returns the already terminated lifetime.
        val second = engine.startUnknown() as LifetimeDefinition
        assertFalse(first.isAlive, "by the next one")
        second.terminate()
        engine.sendUIChange(ui)
        assertEquals(listOf(ui), engine.sent.last().steps)
        val third = engine.startUnknown()
        bulk {}
        assertFalse(third.isAlive, "by a bulk update")
        val fourth = engine.startUnknown()
        engine.dispose()
        assertFalse(fourth.isAlive || engine.bulkUpdateInProgress, "by dispose")
        assertSame(Lifetime.Terminated, engine.startUnknown())
    }

    @Test
    fun `patch items read back the versions the changes expect and leave`() {
        val patch = bulk { sendAll() }!!
        assertEquals(listOf(RdDocumentId(1), RdDocumentId(2)), patch.expectedDocIds())
        // Expected documents come from both the editor change (document 1 at 5) and the document
        // change (document 2 at 8), but only the document change updates a document.
        assertEquals(listOf(RdDocumentVersion(5), RdDocumentVersion(8)), patch.expectedDocVersions())
        assertEquals(listOf(control) to listOf(RdEditorVersion(3)), patch.expectedEditorIds() to patch.expectedEditorVersions())
        assertEquals(listOf(RdDocumentId(2)) to listOf(RdDocumentVersion(9)), patch.updatedDocIds() to patch.updatedDocVersions())
        assertEquals(listOf(control) to listOf(RdEditorVersion(4)), patch.updatedEditorIds() to patch.updatedEditorVersions())
        assertEquals(1 to 2, patch.expectedClipboardVersion() to patch.updatedClipboardVersion())
    }

    @Test
    fun `patch extensions and absent items`() {
        val hint = RdCaretStateSnapshot(4)
        val extensions = listOf(RdPatchDisableCaretShiftOnWhitespaceExtension(true), RdPatchInitialCaretStateHintExtension(hint))
        val patch = RdPatch(emptyList(), emptyList(), emptyList(), extensions)
        assertEquals(hint to true, patch.initialCaretStateHint() to patch.disableCaretShiftOnWhitespace())
        val empty = RdPatch(emptyList(), emptyList(), emptyList())
        val absent = listOf(empty.initialCaretStateHint(), empty.disableCaretShiftOnWhitespace(), empty.expectedClipboardVersion(), empty.updatedClipboardVersion())
        assertEquals(listOf(null, null, null, null), absent)
        assertTrue((empty.expectedDocIds() + empty.updatedEditorVersions()).isEmpty())
    }
}
