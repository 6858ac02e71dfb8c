/*
 * Renders a BeStyleControl cell by wrapping the component that the renderer cache builds for the
 * model's content in a container that applies the model's margin, background, tooltip and optional
 * translucency. getNewInstance creates the container, and reset clears and refills it on each
 * render. Update registration, editor detection and counter resets are passed on to the cache,
 * keyed by the model's content. A companion object holds the layout-constraint strings in masked
 * form and decodes each one once into a cache.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.GraphicsConfig
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.marginToBorder
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.AlphaComposite
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JComponent
import javax.swing.JPanel

class BeStyleRenderer(val project: Project) : RdMultiRenderer<JComponent, BeStyleControl>() {

    /**
     * Builds and reuses the content components. Every delegating method passes the same model's
     * content as the key, so they all refer to one cached entry.
     */
    private val myCache = RdRendererCache(project)

    override fun getNewInstance(isEditor: Boolean, model: BeStyleControl): JComponent {
        val opacity = model.opacity.value?.opacity
        // Only a strictly fractional opacity gets the compositing panel. A null, zero, one or
        // out-of-range value falls through to a plain transparent grid container.
        if(opacity != null && opacity > 0 && opacity < 1) {
            val layout = BeComponents.getMigLayout()
            val panel = object: JPanel(layout) {
                override fun paint(g: Graphics) {
                    if(opacity == 1.0f || opacity == 0.0f) {
                        super.paint(g)
                    } else {
                        // Captures the graphics state so the composite change below can be undone.
                        val config = GraphicsConfig(g)
                        val g2d = g as Graphics2D
                        val ac = AlphaComposite.getInstance(
                            AlphaComposite.SRC_OVER,
                            opacity
                        )
                        g2d.composite = ac
                        // Only the children are painted, through the alpha composite, so this
                        // panel's own background and border are not drawn on this path.
                        super.paintChildren(g2d)
                        // Restores the original composite so later painting with the same Graphics
                        // object is not left translucent.
                        config.restore()
                    }
                }
            }
            return panel
        }

        return BeComponents.getNewGridInstance().apply {
            isOpaque = false
        }
    }

    /**
     * Update notifications come from the cached content renderer, not from this style wrapper.
     */
    override fun addUpdate(element: BeStyleControl, lifetime: Lifetime, update: () -> Unit) {
        myCache.getByKey(element.content, project)?.addUpdate(element.content, lifetime, update)
    }

    override fun isEditable(): Boolean {
        return false
    }

    /**
     * The cell counts as holding an editor when its wrapped content is editable, even though the
     * style wrapper itself reports not editable.
     */
    override fun containsEditor(model: BeStyleControl): Boolean {
        return myCache.isEditable(model.content)
    }

    override fun reset(component: JComponent?, value: BeStyleControl, settings: RdCellSettings): JComponent {
        val element = getElement(settings.isEditor, value)
        // The container is reused between renders, so old children are removed before the content
        // is added again.
        element.removeAll()
        val cachedComponent = myCache.getComponent(value.content, component, settings)

        val margin = value.margin.value
        if(margin == null) {
            element.border = JBUI.Borders.empty()
        } else {
            element.border = marginToBorder(margin.margin)
        }
        // With no background override, the container copies the content's opacity and background,
        // so an unstyled cell looks like the bare content.
        element.isOpaque = cachedComponent.isOpaque
        if (element.isOpaque) {
            element.background = cachedComponent.background
        }

        val backgroundColor = value.backgroundColor.value
        if(backgroundColor != null) {
            // Selected cells use the grid's selection color, which depends on focus, instead of
            // the model's color.
            element.background = if(settings.isSelected) {
                BeGridUI.getBackground(true, settings.hasFocus)
            } else {
                backgroundColor.color.toColor()
            }
            // The content is made transparent so the container's background shows through it.
            cachedComponent.isOpaque = false
            element.isOpaque = true
        }
        cachedComponent.toolTipText = value.tooltip.value

        // Adds the content with a layout-constraint string taken from the companion's
        // decoded-string cache.
        element.add(cachedComponent, decode(-347335500 - -20881, -347335500 - -12340, 112609400205236L.toInt()))

        return element
    }

    /**
     * Resets both this renderer's counter and the cache's counter so they stay in step.
     */
    override fun resetCounter() {
        super.resetCounter()
        myCache.resetCounter()
    }

    companion object {
        private val chunkMask = intArrayOf(107, 69, 99, 50, 5, 76, 36)
        private val table = intArrayOf(80, 226, 255, 232, 43, 217, 235, 243, 221, 201, 227, 147, 32, 245, 233, 86, 13, 163, 66, 192, 142, 58, 18, 241, 119, 116, 172, 169, 110, 184, 180, 4, 37, 213, 234, 11, 60, 24, 97, 155, 38, 250, 252, 30, 238, 219, 61, 115, 59, 158, 188, 8, 88, 136, 75, 27, 129, 69, 253, 228, 239, 99, 44, 237, 134, 200, 83, 79, 173, 62, 193, 132, 141, 53, 150, 206, 154, 42, 0, 248, 21, 204, 7, 113, 41, 182, 216, 224, 15, 174, 25, 159, 106, 183, 140, 146, 178, 82, 95, 218, 186, 152, 231, 55, 39, 120, 6, 33, 223, 45, 16, 185, 127, 40, 109, 131, 68, 125, 72, 249, 3, 197, 107, 205, 17, 103, 165, 46, 78, 51, 215, 122, 176, 212, 247, 167, 12, 203, 208, 124, 81, 56, 225, 29, 211, 48, 2, 111, 77, 108, 222, 198, 175, 138, 254, 26, 100, 117, 84, 143, 49, 244, 22, 52, 57, 148, 63, 9, 210, 28, 67, 207, 195, 246, 123, 5, 92, 194, 161, 181, 209, 91, 1, 139, 230, 10, 166, 242, 31, 130, 156, 229, 157, 65, 102, 144, 190, 202, 189, 74, 177, 151, 171, 162, 34, 104, 251, 93, 164, 94, 90, 179, 89, 54, 23, 36, 47, 170, 133, 20, 191, 153, 118, 70, 128, 199, 126, 14, 121, 35, 145, 240, 105, 137, 73, 168, 71, 101, 112, 50, 114, 76, 236, 19, 96, 214, 220, 64, 196, 149, 87, 187, 85, 98, 160)
        /**
         * Nine slots are filled by two unpack calls; the second one starts at the slot index
         * returned by the first.
         */
        private val encoded: Array<String?> = arrayOfNulls<String>(9).also {
            val next = unpack(it, 0, "", 7, 13)
            unpack(it, next, "", 8, 73)
        }
        private val decoded = arrayOfNulls<String>(9)

        // Splits a packed blob into chunks, each preceded by a char holding its length, and unmasks every chunk.
        private fun unpack(target: Array<String?>, start: Int, packed: String, firstLength: Int, key: Int): Int {
            var count = start
            var length = firstLength
            var position = 0
            while (true) {
                val chars = packed.substring(position, position + length).toCharArray()
                var j = 0
                do {
                    // Each char is XORed with the key XORed with a mask entry, and the mask
                    // repeats every 7 positions.
                    chars[j] = (chars[j].code xor (key xor chunkMask[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                target[count++] = String(chars).intern()
                position += length
                if (position >= packed.length) {
                    return count
                }
                // After each chunk, the next char gives the next chunk's length.
                length = packed[position].code
                position++
            }
        }

        // Strings are stored masked and decoded on first use.
        private fun decode(index: Int, seed: Int, salt: Int): String {
            // The slot is the low 16 bits of index XOR salt XOR a fixed constant. It must fall in
            // 0..8, or the array access throws.
            val slot = (index xor salt xor 0x49f9) and 0xFFFF
            if (decoded[slot] == null) {
                val chars = encoded[slot]!!.toCharArray()
                // Uses the first masked char's low byte to look up a shift, with a fallback value
                // if the index is past the table.
                val shift = table.getOrElse(chars[0].code and 0xff) { 135 }
                val mixed = seed xor salt
                var evenKey = (mixed and 0xff) - shift
                // This wraps the key into 0..255. For example, a low byte of 10 with a shift of 40
                // gives -30, which becomes 226.
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xFFFF) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        // Each key is rotated right by 3 within 8 bits and XORed with the char
                        // just decoded, so every later char depends on the earlier output.
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xFF
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xFF
                    }
                }
                // Caching the result means each slot is decoded only once, so later calls simply
                // return the stored string.
                decoded[slot] = String(chars).intern()
            }
            return decoded[slot]!!
        }
    }
}
