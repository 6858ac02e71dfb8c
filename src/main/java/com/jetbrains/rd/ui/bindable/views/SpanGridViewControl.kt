/*
 * Builds a transparent Swing panel laid out by MigLayout from a span-grid view model. bind derives
 * the column and row constraint strings from the model's column definitions and row sizes, then
 * subscribes to the item list so that each change empties the panel and re-adds every cell's view,
 * with per-cell constraints computed in loadElements. Text cells that carry a shortcut index
 * register their label in labelCache under a target id, and a cell added afterwards whose control
 * id matches gets that label as labelFor. Every constraint fragment comes from decode, which reads
 * a string table unpacked once in the companion's init and caches each result.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeGridColumnDefinition
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeSpanColumnElement
import com.jetbrains.ide.model.uiautomation.BeSpanGrid
import com.jetbrains.ide.model.uiautomation.BeSpanRowElement
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.utils.BeMarginDirection
import com.jetbrains.rd.ui.bindable.views.utils.labelShortcut
import com.jetbrains.rd.ui.bindable.views.utils.marginTypeToString
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.views.utils.contentHasFocusBorder
import net.miginfocom.swing.MigLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The project is passed to getView for every cell; labelCache lives on the instance, so each bind
 * and each item update starts by emptying it.
 */
class SpanGridViewControl(private val project: Project) : ViewBinder<BeSpanGrid> {
    /** Mnemonic labels, keyed by the id of the control they label */
    private val labelCache = mutableMapOf<String, JLabel>()
    /**
     * The layout constraints are computed once from the model's state at bind time, while later
     * item changes only rebuild the panel's children.
     */
    override fun bind(viewModel: BeSpanGrid, lifetime: Lifetime): JComponent {
        // Every decode call in this method uses this key.
        val stringKey = 22115579312792L.toInt()
        labelCache.clear()
        // This prefix is repeated before each column and row entry of the layout constraints.
        val id = decode(-792711360 - -9322, 792711360 - 293, stringKey) + viewModel.rdid

        val intercellSpacing = viewModel.intercellSpacing
        val inter = marginTypeToString(intercellSpacing, BeMarginDirection.L)

        // Columns are joined with the intercell spacing as the gap, e.g. units Fit then Fill give
        // "<id>[<Fit>] <inter> <id>[<Fill>]", using each unit's string form.
        val columns = viewModel.columns.joinToString(" $inter ", transform = bindColumns(id))
        // The extra suffix is added only when every column is Fit, which also holds for an empty
        // column list.
        val layoutColumn = if (viewModel.columns.all { it.size.unit == BeSizingType.Fit })
            decode(-792711360 - -9325, -792711360 - -2876, stringKey) else ""

        val items = viewModel.items.valueOrNull
        // With no items value, rows and layoutRow are null and MigLayout gets no row constraints.
        val rows = items?.joinToString(" $inter ", transform = bindRows(id))
        // An empty item list counts as all-Fit, so it yields just the suffix.
        val layoutRow = if (items != null && items.all { it.size.unit == BeSizingType.Fit })
            "$rows${decode(-792711360 - -9324, 792711360 + 7670, stringKey)}" else rows

        val layout = MigLayout(decode(-792711360 - -9327, 792711360 - 1340, stringKey), "$columns$layoutColumn", layoutRow)

        val uiPanel = JPanel(layout)

        // Each update rebuilds the whole panel, passing the number of rows so loadElements can
        // decide on wrapping; the cache is cleared after the update so no label carries over to
        // the next rebuild.
        viewModel.items.advise(lifetime) {
            uiPanel.removeAll()
            for (elem: BeSpanRowElement in it) {
                loadElements(elem, lifetime, uiPanel, it.size)
                uiPanel.repaint()
            }
            labelCache.clear()
        }

        uiPanel.isOpaque = false

        return uiPanel
    }

    private fun bindColumns(id: String): (BeGridColumnDefinition) -> CharSequence {
        return { column ->
            "$id[${column.size.unit}]"
        }
    }

    private fun bindRows(id: String): (BeSpanRowElement) -> CharSequence {
        return { row ->
            "$id[${row.size.unit}]"
        }
    }

    /**
     * Adds every column element of one row to the panel, and returns without adding anything when
     * the row has no content value.
     */
    private fun loadElements(rowElement: BeSpanRowElement, lifetime: Lifetime, panel: JPanel, rowCount: Int) {
        // Every decode call in this method uses this key.
        val stringKey = 27693514753510L.toInt()
        val row = rowElement.content.valueOrNull ?: return
        for ((index, elem: BeSpanColumnElement) in row.withIndex()) {
            // Only the last element of a row wraps, and only when the grid has more than one row;
            // a single-row grid never wraps.
            val wrap = if (index == row.lastIndex && rowCount > 1) decode(434365980 + 1716, 434365980 + 5518, stringKey) else ""
            var constraints = wrap

            // A span is written only when it differs from 1, so the default single-column span
            // adds nothing.
            if (elem.columnSpan != 1) {
                constraints += decode(434365980 + 1729, 434365980 - 3452, stringKey) + elem.columnSpan
            }

            // The element's own sizing unit picks the base size fragment.
            val sizeConstraint = when (elem.content.size.unit) {
                BeSizingType.Fill -> decode(434365980 + 1728, 434365980 + 4583, stringKey)
                BeSizingType.Fit -> decode(434365980 + 1727, -434365980 - 4068, stringKey)
            }

            // The row's sizing is combined with the element's own sizing
            val rowConstraint = when (rowElement.size.unit) {
                // In a Fill row, one particular size fragment is replaced outright, and any other
                // gets a further fragment appended.
                BeSizingType.Fill ->
                    if (sizeConstraint == decode(434365980 + 1726, -434365980 - -12167, stringKey))
                        decode(434365980 + 1725, -434365980 - -15217, stringKey)
                    else sizeConstraint + decode(434365980 + 1724, -434365980 - 3093, stringKey)
                BeSizingType.Fit -> sizeConstraint
            }

            // Left and Top alignments add a fragment only for Fill-sized content, and
            // JustifiedDefault does so only when the content has no focus border.
            constraints += "${decode(434365980 + 1707, 434365980 - 20005, stringKey)}$rowConstraint${when (elem.content.alignment) {
                BeAlignment.Left -> if (elem.content.size.unit == BeSizingType.Fill) decode(434365980 + 1706, 434365980 - 4434, stringKey) else ""
                BeAlignment.Right -> decode(434365980 + 1705, -434365980 - -816, stringKey)
                BeAlignment.Top -> if (elem.content.size.unit == BeSizingType.Fill) decode(434365980 + 1704, -434365980 - -6196, stringKey) else ""
                BeAlignment.Bottom -> decode(434365980 + 1703, 434365980 - 8396, stringKey)
                BeAlignment.Center -> decode(434365980 + 1702, 434365980 - 339, stringKey)
                BeAlignment.Stretch,
                BeAlignment.Default -> ""
                BeAlignment.JustifiedDefault -> if (!contentHasFocusBorder(elem.content.content)) decode(434365980 + 1701, 434365980 - 9150, stringKey) else ""
            }}"

            // Empty pieces such as an absent wrap leave stray leading or trailing separators,
            // which this trim removes.
            constraints = constraints.trim(',', ' ')

            val content = elem.content.content

            // Registers the element's sizing unit as an extension of the content, keyed by a
            // decoded name, before getView creates its view.
            content.getOrCreateExtension<BeSizingType>(decode(434365980 + 1731, 434365980 - 3038, stringKey)) { elem.content.size.unit }

            val component = content.getView(lifetime, project)

            if (content is BeAbstractText) {
                val index = content.shortcutIndex.value
                // The label is found only when the view is a JPanel whose first child is a JLabel;
                // otherwise no mnemonic is set.
                val label = ((component as? JPanel)?.components?.firstOrNull() as? JLabel)

                // A negative shortcut index means the text has no mnemonic.
                if (index >= 0 && label != null) {
                    label.setDisplayedMnemonic(content.labelShortcut)
                    label.displayedMnemonicIndex = index

                    val labelTargetId: String = content.target.value

                    if (labelTargetId.isNotEmpty())
                        // Empty targets are skipped, and for a given target the first label
                        // registered during this rebuild is kept.
                        if (!labelCache.containsKey(labelTargetId)) labelCache.addUnique(lifetime, labelTargetId, label)
                }
            }

            // Only labels from cells added earlier in the same rebuild can match, so a target must
            // come after its label in item order.
            val cacheValue: JLabel? = labelCache[content.controlId.value]

            cacheValue?.labelFor = component
            panel.add(component, constraints)
        }
    }

    companion object {
        /**
         * When the tables are unpacked, each character is XORed with the salt combined with this
         * key, cycling by position modulo 7.
         */
        private val CHUNK_KEYS = intArrayOf(86, 89, 73, 97, 5, 123, 48)

        private val DECODE_TABLE = intArrayOf(
            13, 138, 1, 91, 32, 249, 39, 159, 119, 113,
            219, 225, 57, 118, 47, 205, 117, 4, 209, 75,
            190, 51, 203, 215, 199, 231, 103, 187, 214, 135,
            110, 163, 158, 37, 200, 230, 139, 126, 79, 30,
            145, 170, 69, 154, 201, 228, 221, 50, 80, 36,
            16, 207, 129, 63, 97, 185, 130, 116, 251, 245,
            18, 64, 88, 144, 49, 102, 226, 157, 252, 25,
            104, 134, 83, 55, 9, 197, 17, 14, 67, 8,
            12, 213, 23, 94, 171, 76, 6, 240, 237, 0,
            95, 176, 28, 121, 109, 175, 181, 254, 61, 243,
            178, 81, 27, 211, 78, 127, 48, 229, 241, 99,
            112, 62, 114, 58, 44, 34, 108, 184, 136, 2,
            149, 164, 59, 166, 216, 244, 42, 208, 248, 179,
            98, 52, 35, 31, 169, 10, 195, 53, 54, 115,
            105, 86, 141, 182, 152, 38, 20, 87, 45, 180,
            68, 204, 217, 7, 168, 238, 202, 206, 174, 150,
            196, 155, 223, 77, 131, 19, 71, 128, 29, 218,
            151, 101, 212, 33, 26, 194, 177, 89, 172, 143,
            66, 242, 148, 162, 74, 160, 92, 15, 106, 11,
            124, 82, 40, 191, 146, 123, 140, 234, 161, 70,
            233, 84, 239, 107, 22, 72, 247, 73, 5, 224,
            235, 255, 120, 147, 132, 3, 232, 253, 173, 188,
            93, 220, 56, 198, 122, 192, 250, 210, 41, 65,
            227, 165, 153, 125, 236, 90, 246, 193, 186, 189,
            43, 46, 222, 96, 167, 137, 133, 85, 183, 156,
            21, 111, 100, 24, 60, 142
        )

        /**
         * Both arrays have 23 slots; decodedStrings starts empty and is filled on demand by
         * decode.
         */
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        /**
         * Unpacking makes two passes: the first uses salt 18 and a first chunk of 7 characters,
         * the second salt 13 and a first chunk of 14. After each chunk, the next character gives
         * the length of the chunk that follows, and once a pass runs out of data the loop switches
         * to the second pass or stops.
         */
        init {
            val strings = arrayOfNulls<String>(23)
            var count = 0
            // Two packed tables: the first chunk of each has a fixed length, every later chunk is prefixed by its length
            var data = ""
            var chunkLength = 7
            var salt = 18
            var lastPart = false
            var position = -1
            while (true) {
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var j = 0
                do {
                    chars[j] = (chars[j].code xor (salt xor CHUNK_KEYS[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                strings[count++] = String(chars).intern()
                position += chunkLength
                if (position < data.length) {
                    chunkLength = data[position].code
                    continue
                }
                if (lastPart) break
                data = ""
                chunkLength = 14
                salt = 13
                lastPart = true
                position = -1
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(23)
        }

        /** Decodes an entry of the packed string table once and caches the result */
        private fun decode(index: Int, seed: Int, key: Int): String {
            // The slot is the low 16 bits of index, key and a constant XORed together.
            val slot = (index xor key xor 0xffffe931.toInt()) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The first encoded character picks a base from the table, and that base is
                // subtracted from the low byte and the second byte of seed xor key to give the
                // starting keys for even and odd positions, wrapped into 0..255.
                val base = DECODE_TABLE[chars[0].code and 0xff]
                val mixed = seed xor key
                var even = (mixed and 0xff) - base
                if (even < 0) {
                    even += 256
                }
                var odd = ((mixed and 0xffff) ushr 8) - base
                if (odd < 0) {
                    odd += 256
                }
                // Even and odd positions each have a running key. After each character is XORed,
                // its key is rotated right by 3 within 8 bits and mixed with the decoded
                // character, so every output depends on the characters before it.
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor even).toChar()
                        even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
                    }
                }
                // The result is interned and cached, so later calls for the same slot return it
                // without decoding again.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}
