/*
 * Renders one BeControl as a list, tree or table cell by placing a cached Swing component inside a
 * MigLayout panel and handing back the panel itself. reset clears the panel, gets the component
 * for the control from a per-project RdRendererCache, adds it with constraints built from the
 * alignment, then picks the panel background from the child, selection and focus. Tooltip and
 * preferred size come from the first child and, for a BeTree shown as a list, from the tree width.
 * All layout text comes from the companion's decode, which caches each string by table index.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.rd.ui.bindable.views.listControl.BeTree
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toDock
import java.awt.Component
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree
import net.miginfocom.swing.MigLayout

/**
 * isBackgroundVisible lets an unselected cell keep a transparent child's background; tree is read
 * only by getPreferredSize.
 */
class BeControlsRenderer(
  project: Project,
  private val isBackgroundVisible: Boolean = false,
  private val tree: JTree? = null,
) : JPanel(MigLayout(decode(959282032, -959268471, -959256949))) {

  init {
    border = JBUI.Borders.empty()
  }

  /**
   * One cache per renderer; component lookup, editability and the counter all go through it.
   */
  private val myCache = RdRendererCache(project)

  fun resetCounter() {
    myCache.resetCounter()
  }

  fun reset(
    control: BeControl,
    settings: RdCellSettings,
    table: JComponent?,
    alignment: BeAlignment,
  ): JComponent {

    // Clearing first leaves exactly one child, which getToolTipText reads through
    // components.firstOrNull.
    removeAll()
    val component = myCache.getComponent(control, table, settings)

    addComponent(component, alignment = alignment)

    // The panel always paints. An opaque child's background is copied. For a transparent child,
    // the selection and focus background from BeGridUI is used unless isBackgroundVisible is set
    // and the cell is unselected. Example: isBackgroundVisible true with an unselected cell keeps
    // the child's background, and selecting that cell switches to the grid background.
    isOpaque = true
    if (component.isOpaque) {
      background = component.background
    }
    else {
      if (!isBackgroundVisible || settings.isSelected) background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
      else background = component.background
    }

    // The caller receives the panel rather than the child, so the background chosen above is what
    // gets drawn.
    return this
  }

  fun isCellEditable(model: BeControl?): Boolean {
    return myCache.isEditable(model)
  }

  private fun addComponent(jComponent: JComponent, isHorizontal: Boolean = true, size: BeUnitSize? = null, alignment: BeAlignment = BeAlignment.Left) {
    // Centres the child vertically within the cell row.
    jComponent.alignmentY = Component.CENTER_ALIGNMENT
    val flex = if (alignment == BeAlignment.Stretch)
      decode(1759633892, 1759618125, -1759609834) + alignment.toDock()
    else when (size?.unit) {
      null -> decode(1759633897, 1759628844, -1759609834) + alignment.toDock()
      BeSizingType.Fill -> decode(1759633898, -1759621284, -1759609834)
      else -> decode(1759633899, -1759609910, -1759609834)
    }
    var constraint = decode(1759633893, -1759616285, -1759609834) + flex
    if (!isHorizontal) constraint += decode(1759633894, 1759619664, -1759609834)
    this.add(jComponent, constraint)
  }

  /**
   * Falls back to the panel's own tooltip when the first child has none or is not a JComponent.
   */
  override fun getToolTipText(): String? {
    (components.firstOrNull() as? JComponent)?.let {
      it.toolTipText?.let { return it }
    }

    return super.getToolTipText()
  }

  override fun getPreferredSize(): Dimension {
    val superSize = super.getPreferredSize()
    // In list mode the row takes the tree's full width, while the height still comes from the
    // layout.
    if (tree is BeTree && tree.showAsList) return Dimension(tree.width, superSize.height)

    return superSize
  }

  companion object {
    /**
     * Seven masks cycled by character position while init unpacks segments.
     */
    private val ROUND_MASKS = intArrayOf(113, 109, 57, 118, 15, 69, 100)

    /**
     * Indexed by the low byte of an entry's first character to get the shift used by decode.
     */
    private val SUBSTITUTION = intArrayOf(
      24, 159, 73, 58, 156, 8, 199, 177, 52, 99, 139, 107, 152, 224, 194, 213,
      3, 101, 146, 217, 62, 5, 187, 78, 118, 207, 54, 130, 149, 86, 208, 110,
      79, 172, 190, 140, 123, 225, 1, 150, 17, 239, 47, 84, 223, 16, 218, 10,
      179, 45, 108, 96, 216, 167, 120, 235, 144, 53, 212, 76, 158, 124, 214, 141,
      131, 203, 59, 143, 46, 228, 186, 7, 163, 33, 142, 122, 196, 198, 20, 230,
      34, 94, 105, 31, 70, 204, 115, 157, 248, 233, 193, 41, 238, 43, 121, 176,
      191, 173, 185, 13, 109, 2, 165, 42, 247, 71, 9, 126, 89, 15, 236, 29,
      18, 50, 245, 113, 23, 48, 240, 69, 234, 51, 182, 93, 155, 66, 88, 246,
      219, 102, 87, 251, 83, 181, 202, 65, 37, 132, 160, 119, 44, 91, 161, 178,
      166, 237, 215, 72, 111, 188, 129, 183, 169, 197, 168, 206, 175, 77, 55, 32,
      14, 27, 254, 30, 75, 19, 56, 25, 12, 38, 103, 127, 133, 184, 231, 220,
      222, 68, 162, 232, 164, 35, 11, 201, 244, 171, 125, 85, 200, 242, 6, 63,
      39, 22, 209, 95, 241, 90, 64, 36, 255, 135, 28, 57, 174, 104, 229, 97,
      49, 134, 210, 252, 100, 138, 249, 106, 81, 128, 21, 243, 253, 40, 221, 92,
      80, 151, 60, 250, 114, 74, 227, 192, 112, 82, 147, 145, 136, 4, 180, 153,
      67, 154, 137, 205, 117, 195, 0, 98, 61, 170, 26, 116, 226, 211, 148, 189,
    )

    /**
     * Both arrays hold 13 slots: encoded is filled once by init, and decoded is filled lazily by
     * decode.
     */
    private val encoded: Array<String?>
    private val decoded: Array<String?>

    // Unpacks the length-prefixed segments of both blobs into the string table.
    init {
      val strings = arrayOfNulls<String>(13)
      var count = 0
      var blob = ""
      var length = "".length
      var segmentLength = 7
      var position = -1
      var key = 125
      var secondBlob = false
      while (true) {
        position++
        val chars = blob.substring(position, position + segmentLength).toCharArray()
        var index = 0
        do {
          // Each character is XORed with the blob key combined with the mask at its position
          // modulo 7.
          chars[index] = (chars[index].code xor (key xor ROUND_MASKS[index % 7])).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += segmentLength
        if (position < length) {
          // The character right after a segment gives the length of the next one.
          segmentLength = blob[position].code
          continue
        }
        // After the first blob, the loop restarts on the second with its own key and first segment
        // length, and it stops when that blob ends.
        if (secondBlob) break
        blob = ""
        length = "".length
        segmentLength = 10
        position = -1
        key = 90
        secondBlob = true
      }
      encoded = strings
      decoded = arrayOfNulls(13)
    }

    // Decodes the table entry selected by the arguments and caches the result.
    private fun decode(id: Int, seed: Int, salt: Int): String {
      // Only the low 16 bits are kept, and any result of 13 or more throws
      // ArrayIndexOutOfBoundsException.
      val index = (id xor salt xor 0xffff9dfa.toInt()) and 0xffff
      decoded[index]?.let { return it }
      val chars = encoded[index]!!.toCharArray()
      val shift = SUBSTITUTION[chars[0].code and 0xff]
      val mixed = seed xor salt
      // Both keys are a byte of seed xor salt minus the shift, wrapped into 0..255. For example, a
      // low byte of 16 and a shift of 40 give -24, which becomes 232.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // Each key is rotated right by 3 within 8 bits, then XORed with the character just
          // produced, so each even or odd character depends on the ones before it.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Interned and stored, so later calls with the same index skip the work.
      val result = String(chars).intern()
      decoded[index] = result
      return result
    }
  }
}
