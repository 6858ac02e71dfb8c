/*
 * Reads typed entries out of an RdPatch's mixed lists (expectedItems, updatedItems and extensions)
 * by keeping items of one subtype and taking their payload field. The list accessors keep every
 * match in list order, so duplicates stay and a patch with no matching item gives an empty list.
 * The clipboard and extension accessors take only the first match and return null when there is
 * none. No function changes the patch, and each call scans its list again.
 */
package com.jetbrains.rd.protocol

import com.jetbrains.rd.ide.model.RdCaretStateSnapshot
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdEditorVersion
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchClipboardVersion
import com.jetbrains.rd.ide.model.RdPatchDisableCaretShiftOnWhitespaceExtension
import com.jetbrains.rd.ide.model.RdPatchDocumentId
import com.jetbrains.rd.ide.model.RdPatchDocumentVersion
import com.jetbrains.rd.ide.model.RdPatchEditorId
import com.jetbrains.rd.ide.model.RdPatchEditorVersion
import com.jetbrains.rd.ide.model.RdPatchInitialCaretStateHintExtension
import com.jetbrains.rd.ide.model.TextControlId

/**
 * For example, expectedItems [DocId a, DocVersion v, DocId b] gives [a, b]. The updated accessors
 * below apply the same filters to updatedItems.
 */
fun RdPatch.expectedDocIds(): List<RdDocumentId> = expectedItems.filterIsInstance<RdPatchDocumentId>().map { it.docId }
fun RdPatch.expectedDocVersions(): List<RdDocumentVersion> = expectedItems.filterIsInstance<RdPatchDocumentVersion>().map { it.docVersion }
fun RdPatch.expectedEditorIds(): List<TextControlId> = expectedItems.filterIsInstance<RdPatchEditorId>().map { it.id }
fun RdPatch.expectedEditorVersions(): List<RdEditorVersion> = expectedItems.filterIsInstance<RdPatchEditorVersion>().map { it.editorVersion }
fun RdPatch.updatedDocIds(): List<RdDocumentId> = updatedItems.filterIsInstance<RdPatchDocumentId>().map { it.docId }
fun RdPatch.updatedDocVersions(): List<RdDocumentVersion> = updatedItems.filterIsInstance<RdPatchDocumentVersion>().map { it.docVersion }
fun RdPatch.updatedEditorIds(): List<TextControlId> = updatedItems.filterIsInstance<RdPatchEditorId>().map { it.id }
fun RdPatch.updatedEditorVersions(): List<RdEditorVersion> = updatedItems.filterIsInstance<RdPatchEditorVersion>().map { it.editorVersion }
/**
 * Any clipboard version after the first is ignored, and null means no such item rather than a
 * version number.
 */
fun RdPatch.expectedClipboardVersion(): Int? = expectedItems.filterIsInstance<RdPatchClipboardVersion>().firstOrNull()?.version
fun RdPatch.updatedClipboardVersion(): Int? = updatedItems.filterIsInstance<RdPatchClipboardVersion>().firstOrNull()?.version

fun RdPatch.initialCaretStateHint(): RdCaretStateSnapshot? = extensions.filterIsInstance<RdPatchInitialCaretStateHintExtension>().firstOrNull()?.initialCaretStateHint
/**
 * Boolean? lets callers tell a missing extension (null) from an explicit false.
 */
fun RdPatch.disableCaretShiftOnWhitespace(): Boolean? = extensions.filterIsInstance<RdPatchDisableCaretShiftOnWhitespaceExtension>().firstOrNull()?.disableCaretShiftOnWhitespace
