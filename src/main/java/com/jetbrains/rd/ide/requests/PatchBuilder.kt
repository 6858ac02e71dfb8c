/*
 * Accumulates patch steps in call order alongside two lists of version items: the ones the steps
 * expect to find, and the ones they leave. Each push method appends its step, and the document,
 * editor and clipboard steps also append ids and versions to both item lists. Feature and change
 * steps carry no versions. build() copies the three lists into an RdPatch and clears nothing, so a
 * later build also holds every earlier step.
 */
package com.jetbrains.rd.ide.requests

import com.jetbrains.rd.ide.model.RdClipboardChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdEditorChange
import com.jetbrains.rd.ide.model.RdEditorVersion
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchClipboardVersion
import com.jetbrains.rd.ide.model.RdPatchDocumentId
import com.jetbrains.rd.ide.model.RdPatchDocumentVersion
import com.jetbrains.rd.ide.model.RdPatchEditorId
import com.jetbrains.rd.ide.model.RdPatchEditorVersion
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.RdPatchStep

/** Gathers patch steps with the versions each expects to find and the versions it leaves. */
class PatchBuilder {
    private val steps = ArrayList<RdPatchStep>()
    private val expectedItems = ArrayList<RdPatchItem>()
    private val updatedItems = ArrayList<RdPatchItem>()

    fun pushFeatureStep(step: RdPatchStep) {
        steps.add(step)
    }

    fun pushChangeStep(step: RdPatchStep) {
        steps.add(step)
    }

    fun pushEditorStep(change: RdEditorChange, oldVersion: RdEditorVersion, newVersion: RdEditorVersion, documentVersion: RdDocumentVersion) {
        steps.add(change)
        val editorId = RdPatchEditorId(change.textControlId)
        // An editor step expects both the editor version and the document version, but updates
        // only the editor. In the example this gives expected [editor, 7, document 1, document 2]
        // and updated [editor, 8].
        expectedItems += listOf(editorId, RdPatchEditorVersion(oldVersion), RdPatchDocumentId(change.textControlId.documentId), RdPatchDocumentVersion(documentVersion))
        updatedItems += listOf(editorId, RdPatchEditorVersion(newVersion))
    }

    fun pushDocumentStep(change: RdDocumentChangeBase, oldVersion: RdDocumentVersion, newVersion: RdDocumentVersion) {
        steps.add(change)
        val documentId = RdPatchDocumentId(change.documentId)
        // Items come in id-then-version pairs, and they are not merged: two steps on one document
        // add two pairs to each list.
        expectedItems += listOf(documentId, RdPatchDocumentVersion(oldVersion))
        updatedItems += listOf(documentId, RdPatchDocumentVersion(newVersion))
    }

    fun pushClipboardChange(change: RdClipboardChange, oldVersion: Int, newVersion: Int) {
        steps.add(change)
        // The clipboard has no id, so each side gets only a version.
        expectedItems.add(RdPatchClipboardVersion(oldVersion))
        updatedItems.add(RdPatchClipboardVersion(newVersion))
    }

    /** The patch of all that was pushed, or null when nothing was. */
    fun build(): RdPatch? = if (steps.isEmpty()) null else RdPatch(steps.toList(), expectedItems.toList(), updatedItems.toList())
}
