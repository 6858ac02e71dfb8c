package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion
import java.util.TreeMap

/** The changes of a document since [initialVersion], each under the version it made, in version order. */
class DocumentLog(private val initialVersion: RdDocumentVersion) : Iterable<Map.Entry<RdDocumentVersion, RdDocumentChangeBase>> {
    private val changes = TreeMap<RdDocumentVersion, RdDocumentChangeBase>(compareBy { it.value })

    fun add(version: RdDocumentVersion, change: RdDocumentChangeBase) {
        changes[version] = change
    }

    /** Whether the document had [version] at some point of the log */
    fun contains(version: AbstractDocumentVersion): Boolean = version == initialVersion || changes.containsKey(version)

    override fun iterator() = changes.entries.iterator()
}
