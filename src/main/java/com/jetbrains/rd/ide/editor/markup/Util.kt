/*
 * Builds debug text for highlighter models and range highlighters, and exposes backend data kept
 * in each highlighter's user data. The text fragments come from a string pool that is unpacked
 * once when the file loads. Each fragment is then decoded on first use and cached by its index, so
 * later calls reuse the same interned string. The accessor properties all read one
 * ExtendedBackendProperties value attached to the highlighter.
 */
package com.jetbrains.rd.ide.editor.markup

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.platform.util.userData
import org.jetbrains.annotations.ApiStatus

// Per-position masks applied to the packed string pool.
private val POOL_MASKS = intArrayOf(39, 80, 42, 58, 72, 75, 23)

// Substitution table selected by the first character of an encoded string.
private val STRING_OFFSETS = intArrayOf(
    130, 99, 193, 155, 175, 143, 35, 157, 127, 183,
    37, 199, 250, 88, 51, 171, 131, 230, 141, 158,
    100, 71, 80, 138, 72, 219, 236, 222, 186, 241,
    225, 34, 177, 170, 112, 180, 231, 201, 41, 2,
    60, 229, 147, 52, 156, 114, 87, 67, 254, 26,
    224, 233, 19, 154, 96, 204, 121, 11, 0, 93,
    77, 117, 169, 135, 81, 16, 106, 165, 8, 217,
    102, 126, 10, 207, 5, 116, 61, 63, 56, 55,
    163, 234, 1, 228, 54, 48, 239, 32, 167, 38,
    4, 119, 18, 251, 153, 244, 190, 198, 43, 215,
    208, 69, 144, 22, 57, 17, 45, 123, 31, 65,
    86, 89, 249, 212, 218, 210, 134, 133, 197, 125,
    124, 220, 205, 188, 27, 248, 109, 232, 221, 223,
    75, 28, 182, 246, 166, 94, 107, 240, 176, 53,
    33, 209, 160, 76, 238, 62, 49, 84, 174, 195,
    172, 47, 70, 191, 179, 120, 12, 242, 58, 46,
    118, 161, 173, 73, 151, 214, 14, 203, 90, 202,
    189, 97, 128, 148, 110, 140, 98, 227, 237, 206,
    252, 64, 44, 59, 42, 184, 145, 243, 113, 226,
    40, 168, 200, 142, 253, 152, 255, 216, 15, 21,
    3, 20, 111, 36, 13, 29, 150, 6, 194, 211,
    50, 74, 137, 192, 132, 39, 91, 24, 25, 92,
    115, 129, 196, 105, 247, 95, 185, 159, 78, 7,
    245, 235, 79, 103, 104, 85, 122, 82, 178, 101,
    66, 139, 213, 30, 136, 162, 23, 9, 164, 108,
    187, 146, 83, 149, 68, 181
)

private val encodedStrings: Array<String> = unpackStringPool()
/**
 * A null slot means that index has not been decoded yet; there are 15 slots, matching the pool's
 * capacity.
 */
private val decodedStrings = arrayOfNulls<String>(15)

// The pool is stored as length-prefixed entries; the first entry of each part has a fixed length.
private fun unpackStringPool(): Array<String> {
    val result = ArrayList<String>(15)
    // Each part carries its text, an XOR key and the length of its first entry; every later entry
    // is preceded by one character whose code gives that entry's length.
    for ((text, key, firstLength) in listOf(Triple("", 67, 6), Triple("", 62, 25))) {
        var start = 0
        var length = firstLength
        while (true) {
            val chars = text.substring(start, start + length).toCharArray()
            for (j in chars.indices) {
                // The mask cycles every 7 positions, so position 9 uses POOL_MASKS[2] combined
                // with the part key.
                chars[j] = (chars[j].code xor (key xor POOL_MASKS[j % 7])).toChar()
            }
            result.add(String(chars).intern())
            val next = start + length
            // Stops once no length prefix remains inside the text.
            if (next >= text.length) break
            length = text[next].code
            start = next + 1
        }
    }
    return result.toTypedArray()
}

private fun decodeString(id: Int, mask: Int, seed: Int): String {
    // Callers must pair id and seed so this lands inside the pool; any other result fails on the
    // array access below.
    val index = (id xor seed xor 0x58bd) and 0xffff
    decodedStrings[index]?.let { return it }
    val chars = encodedStrings[index].toCharArray()
    // The low byte of the first encoded character selects the offset for the whole string.
    val offset = STRING_OFFSETS[chars[0].code and 0xff]
    val key = mask xor seed
    // Even positions use the key's low byte and odd positions its second byte, each reduced by the
    // offset modulo 256; for example, 10 - 30 gives -20, which becomes 236.
    var evenKey = (key and 0xff) - offset
    if (evenKey < 0) evenKey += 256
    var oddKey = ((key and 0xffff) ushr 8) - offset
    if (oddKey < 0) oddKey += 256
    for (j in chars.indices) {
        if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // After each character the key is rotated right by 3 within 8 bits and mixed with the
            // decoded character, so each output depends on the earlier ones of the same parity and
            // decoding must run left to right.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
    }
    val decoded = String(chars).intern()
    decodedStrings[index] = decoded
    return decoded
}

fun HighlighterModel.prettyPrint(): String {
    // toInt keeps only the low 32 bits of the literal.
    val seed = 18484286324618L.toInt()
    return decodeString(-1252898130 - 41848, 1252898130 + 22894, seed) + id +
        decodeString(-1252898130 - 41849, -1252898130 - 39436, seed) + properties.attributeId +
        decodeString(-1252898130 - 41850, 1252898130 + 40221, seed) + start +
        decodeString(-1252898130 - 41851, -1252898130 - 37030, seed) + end +
        decodeString(-1252898130 - 41852, 1252898130 + 37455, seed)
}

/**
 * If the highlighter has neither an attributes key nor backend properties, Kotlin string
 * concatenation prints the missing id as "null".
 */
fun RangeHighlighter.prettyPrint(): String {
    val seed = 68363266013650L.toInt()
    // Prefer the frontend attributes key; fall back to the backend attribute id.
    val attributes = textAttributesKey?.externalName?.let { decodeString(271577040 - 3688, -271577040 - 983, seed) + it }
        ?: (decodeString(271577040 - 3689, 271577040 - 28347, seed) + backendProperties?.attributeId)
    return decodeString(271577040 - 3690, -271577040 + 3984, seed) + attributes +
        decodeString(271577040 - 3691, 271577040 - 19134, seed) + startOffset +
        decodeString(271577040 - 3692, 271577040 - 8083, seed) + endOffset +
        decodeString(271577040 - 3693, 271577040 + 1456, seed)
}

/**
 * Stored per highlighter through the user-data delegate; it reads as null until it is set.
 */
var RangeHighlighter.extendedBackendProperties: ExtendedBackendProperties? by userData()

/**
 * This getter and the two that follow return null when no extended properties are attached.
 */
val RangeHighlighter.handler: Any?
    get() = extendedBackendProperties?.handler

val RangeHighlighter.backendId: Long?
    get() = extendedBackendProperties?.backendId

val RangeHighlighter.backendProperties: HighlighterProperties?
    get() = extendedBackendProperties?.backendProperties

@Deprecated("RangeHighlighter has its own textAttributesId", ReplaceWith("textAttributesKey"))
@get:ApiStatus.ScheduledForRemoval
val RangeHighlighter.attributeKey: TextAttributesKey?
    get() = textAttributesKey

/**
 * Delegates to the platform lookup, which may return null for this highlighter.
 */
val RangeHighlighter.highlightInfo: HighlightInfo?
    get() = HighlightInfo.fromRangeHighlighter(this)
