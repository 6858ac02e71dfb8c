package com.jetbrains.rd.ide.model

abstract class RdPatchStep

/** A change of the UI state */
open class RdUIChange : RdPatchStep()

/** A UI change that invokes a feature, such as typing */
class RdFeatureStep(val featureId: String) : RdUIChange()

data class TextControlId(val documentId: RdDocumentId, val editorId: Int)

data class RdEditorVersion(val value: Int)

data class RdEditorChange(val textControlId: TextControlId, val caretOffset: Int) : RdPatchStep()

data class RdClipboardChange(val text: String) : RdPatchStep()

data class RdCaretStateSnapshot(val offset: Int)

abstract class RdPatchItem

data class RdPatchDocumentId(val docId: RdDocumentId) : RdPatchItem()
data class RdPatchDocumentVersion(val docVersion: RdDocumentVersion) : RdPatchItem()
data class RdPatchEditorId(val id: TextControlId) : RdPatchItem()
data class RdPatchEditorVersion(val editorVersion: RdEditorVersion) : RdPatchItem()
data class RdPatchClipboardVersion(val version: Int) : RdPatchItem()

abstract class RdPatchExtension

data class RdPatchInitialCaretStateHintExtension(val initialCaretStateHint: RdCaretStateSnapshot) : RdPatchExtension()
data class RdPatchDisableCaretShiftOnWhitespaceExtension(val disableCaretShiftOnWhitespace: Boolean) : RdPatchExtension()

/** Steps sent together, with the versions they expect to find and the versions they leave. */
data class RdPatch(
    val steps: List<RdPatchStep>,
    val expectedItems: List<RdPatchItem>,
    val updatedItems: List<RdPatchItem>,
    val extensions: List<RdPatchExtension> = emptyList(),
)
