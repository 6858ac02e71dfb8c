package com.jetbrains.rd.ide.model

interface AbstractDocumentVersion

data class RdDocumentVersion(val value: Int) : AbstractDocumentVersion

data class RdDocumentId(val id: Int)

enum class RdTextModificationKind { Default, LeftSide, RightSide }

abstract class RdDocumentChangeBase : RdPatchStep() {
    abstract val documentId: RdDocumentId
}

/**
 * [oldText] at [offset] replaced by [newText]. An insert that moves text carries in [moveOffset] where the text was
 * (after the change); any other change has it at [offset].
 */
data class RdDocumentChange(
    override val documentId: RdDocumentId,
    val offset: Int,
    val oldText: String,
    val newText: String,
    val modificationKind: RdTextModificationKind = RdTextModificationKind.Default,
    val moveOffset: Int = offset,
) : RdDocumentChangeBase()

/** The whole text replaced: nothing from before can be mapped through it. */
data class RdResetDocumentChange(override val documentId: RdDocumentId, val text: String) : RdDocumentChangeBase()
