// The README's example: does the host's part and runs some of the library's jobs on input it makes.
package example

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.ide.document.DocumentLog
import com.jetbrains.rd.ide.document.DocumentLogRangeShifter
import com.jetbrains.rd.ide.model.RdClipboardChange
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdEditorChange
import com.jetbrains.rd.ide.model.RdEditorVersion
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.requests.RdPatchEngine
import com.jetbrains.rd.platform.Range
import com.jetbrains.rd.protocol.expectedClipboardVersion
import com.jetbrains.rd.protocol.expectedDocVersions
import com.jetbrains.rd.protocol.expectedEditorVersions
import com.jetbrains.rd.protocol.updatedClipboardVersion
import com.jetbrains.rd.protocol.updatedDocVersions
import com.jetbrains.rd.protocol.updatedEditorVersions
import com.jetbrains.rd.ui.bindable.views.listControl.BeTree
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeButtonRenderer
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import javax.swing.JLabel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import kotlinx.coroutines.runBlocking

/** The host's patch engine: it sends each patch to standard output. */
class PrintingPatchEngine : RdPatchEngine() {
    /**
     * Prints each patch under the label "sent" through printPatch, instead of passing it on
     * anywhere.
     */
    override fun sendPatch(patch: RdPatch) = printPatch("sent", patch)

    /**
     * Ignores the editor and hands the block to the one-argument executeBulkUpdate, returning
     * whatever patch that call gives back.
     */
    override suspend fun executeBulkUpdate(editor: Editor, block: suspend () -> Unit): RdPatch? = executeBulkUpdate(block)
}

/**
 * Prints one line per patch: the class name of each step in order, then each kind of version as
 * expected -> updated, taken from the patch's expected and updated items.
 */
fun printPatch(what: String, patch: RdPatch?) {
    // A null patch prints only the label and "no patch"; returning println's Unit ends the
    // function there.
    if (patch == null) return println("$what: no patch")
    println("$what: ${patch.steps.map { it::class.simpleName }}; " +
        "documents ${patch.expectedDocVersions().map { it.value }} -> ${patch.updatedDocVersions().map { it.value }}, " +
        "editors ${patch.expectedEditorVersions().map { it.value }} -> ${patch.updatedEditorVersions().map { it.value }}, " +
        "clipboard ${patch.expectedClipboardVersion()} -> ${patch.updatedClipboardVersion()}")
}

/**
 * Runs four independent demos in order; the lifetime made here is used only by the tree demo and
 * is terminated at the end.
 */
fun main() {
    val project = Project("example")
    val lifetime = LifetimeDefinition()

    // A range of "hello world" (the word "world") shifted through two edits.
    val text = "hello world"
    // Both edits and the log below refer to this id, so the log holds changes of a single
    // document.
    val documentId = RdDocumentId(1)
    // The log starts at version 0, which is the version the shifted range below is given in.
    val log = DocumentLog(RdDocumentVersion(0))
    val edits = listOf(RdDocumentChange(documentId, 0, "", ">> "), RdDocumentChange(documentId, 10, "o", "0"))
    // Logs the first edit under version 1 and the second under version 2.
    edits.forEachIndexed { i, change -> log.add(RdDocumentVersion(i + 1), change) }
    // Applies the edits in order, each at offsets of the text the previous one left: "hello world"
    // becomes ">> hello world", and then offset 10, the "o" of "world", becomes "0", giving ">>
    // hello w0rld".
    val edited = edits.fold(text) { t, c -> t.replaceRange(c.offset, c.offset + c.oldText.length, c.newText) }
    // The three false flags ask for a range that is not verifiable and not greedy to the left or
    // to the right.
    val range = DocumentLogRangeShifter(log).shiftRange(RdDocumentVersion(0), Range(6, 11), false, false, false)
    println("'${text.substring(6, 11)}' at 6..11 of '$text' is at ${range.start}..${range.end} of '$edited': '${edited.substring(range.start, range.end)}'")

    // Changes sent alone, then in one bulk update.
    val engine = PrintingPatchEngine()
    // Editor 1 of the same document, as the editor change below needs.
    val editorId = TextControlId(documentId, 1)
    // Moves the document from version 0 to 1.
    engine.sendDocumentChange(edits[0], RdDocumentVersion(0), RdDocumentVersion(1))
    // The clipboard has no id, only a version number, here going from 4 to 5.
    engine.sendClipboardChange(RdClipboardChange("world"), 4, 5)
    printPatch("bulk", runBlocking {
        engine.executeBulkUpdate {
            // Continues from version 1, which the change above left.
            engine.sendDocumentChange(edits[1], RdDocumentVersion(1), RdDocumentVersion(2))
            // The editor change names document version 2, the version the change before it leaves,
            // so the versions chain within the bulk update.
            engine.sendEditorChange(RdEditorChange(editorId, 10), RdEditorVersion(7), RdEditorVersion(8), RdDocumentVersion(2))
        }
    })
    // Disposed only after the bulk update has returned its patch.
    engine.dispose()

    // A tree control whose backend is busy and has nothing to show yet.
    val grid = BeTreeGrid().apply { emptyText.value = "Nothing found"; progress.value = true }
    // The model's root node has no children, so the tree starts empty.
    val tree = BeTree(lifetime, DefaultTreeModel(DefaultMutableTreeNode()), showAsList = true, viewModel = grid)
    println("tree: busy=${tree.paintBusy}, empty text '${tree.emptyText.text}', left inset ${tree.border.getBorderInsets(tree).left}")
    // Clears the flag after the tree has been built, so the next line shows whether paintBusy
    // follows the property.
    grid.progress.value = false
    println("tree: busy=${tree.paintBusy} once the backend is done")

    // A button cell drawn by its renderer.
    val button = BeButton(BeLabel("Run"))
    // No table component is passed, and the cell is marked as selected and focused but not as an
    // editor.
    val cell = BeButtonRenderer(project).reset(null, button, RdCellSettings(isEnabled = true, isSelected = true, hasFocus = true, isEditor = false))
    // The cast assumes this renderer returns a JLabel; any other component type would throw
    // ClassCastException here.
    println("button cell: ${cell::class.simpleName} showing '${(cell as JLabel).text}' on ${cell.background}")

    // Ends everything advised on this lifetime, including whatever the tree bound to it.
    lifetime.terminate()
}
