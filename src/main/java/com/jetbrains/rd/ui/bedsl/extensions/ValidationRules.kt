/*
 * Keeps a control's validation result in step with its value by running a list of rules whenever
 * the value changes, the control's enabled flag changes or a rule is added or removed. Each run
 * merges the rules' outcomes into one ValidationResult that the control holds. The companion
 * object builds a small table of encoded strings once, when the class is first used, and decodes
 * each entry on demand into a cache. One decoded entry is the message key used when the value is
 * absent.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.ui.RdUiBundle
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ViewableList

class ValidationRules<ControlType : BeControlWithValidation, T : Any>(controlWithValidation: ControlType, getValue: (ControlType) -> IOptProperty<T>, lifetime: Lifetime)
{
    companion object {
        private val KEY_SHIFTS = intArrayOf(97, 76, 70, 85, 17, 67, 25)
        private val SUBSTITUTION = intArrayOf(
            177, 253, 150, 118, 35, 173, 203, 124, 226, 242,
            43, 99, 42, 13, 228, 244, 210, 116, 246, 164,
            216, 154, 254, 197, 199, 104, 231, 120, 100, 147,
            19, 45, 152, 103, 179, 144, 6, 243, 185, 175,
            239, 156, 84, 15, 245, 46, 51, 3, 0, 85,
            251, 71, 227, 167, 232, 114, 132, 95, 26, 105,
            235, 69, 80, 58, 165, 192, 20, 56, 68, 225,
            166, 29, 44, 222, 131, 219, 148, 91, 5, 32,
            67, 139, 62, 129, 21, 233, 234, 217, 82, 54,
            77, 160, 255, 4, 141, 195, 24, 57, 202, 142,
            76, 200, 208, 220, 247, 145, 22, 81, 106, 107,
            182, 224, 23, 10, 183, 59, 122, 230, 174, 41,
            180, 48, 111, 61, 36, 161, 14, 7, 126, 88,
            92, 223, 33, 194, 146, 65, 2, 214, 30, 53,
            115, 135, 117, 140, 201, 11, 52, 207, 25, 9,
            127, 102, 79, 12, 162, 169, 187, 47, 184, 133,
            159, 181, 89, 63, 49, 125, 130, 229, 252, 38,
            196, 90, 248, 108, 97, 83, 191, 198, 218, 73,
            163, 190, 189, 151, 37, 241, 28, 94, 110, 143,
            213, 60, 16, 238, 74, 205, 157, 66, 138, 186,
            113, 204, 8, 176, 236, 178, 101, 153, 240, 212,
            172, 209, 75, 27, 40, 31, 112, 250, 50, 109,
            128, 149, 39, 1, 171, 193, 64, 78, 17, 121,
            249, 168, 136, 72, 221, 123, 93, 70, 18, 188,
            55, 134, 96, 137, 98, 158, 87, 211, 237, 155,
            34, 170, 206, 86, 119, 215
        )
        /**
         * Encoded entries filled by unpack; decode reads a slot here and caches its output at the
         * same index in decrypted.
         */
        private val encrypted = arrayOfNulls<String>(5)
        private val decrypted = arrayOfNulls<String>(5)

        init
        {
            // The second call starts at the index the first returned, so its entries follow the
            // first call's entries in the table.
            val count = unpack("", 21, 114, 0)
            unpack("", 7, 4, count)
        }

        // Splits a blob of length-prefixed segments into the encrypted string table.
        private fun unpack(blob: String, firstLength: Int, key: Int, start: Int): Int
        {
            // Returns the next free index, so a later call can append after it.
            var count = start
            var length = firstLength
            var position = 0
            while (true)
            {
                val chars = blob.substring(position, position + length).toCharArray()
                for (j in chars.indices)
                {
                    // Each char is XORed with the call's key mixed with KEY_SHIFTS, which repeats
                    // every seven positions.
                    chars[j] = (chars[j].code xor (key xor KEY_SHIFTS[j % 7])).toChar()
                }
                encrypted[count++] = String(chars).intern()
                position += length
                if (position >= blob.length) return count
                // After the first segment, a single char gives the length of the segment that
                // follows it.
                length = blob[position].code
                position++
            }
        }

        // Decrypts and caches the string at the slot selected by the arguments.
        private fun decode(i: Int, i1: Int, i2: Int): String
        {
            // The slot must fall within the five-entry table, or the array access fails.
            val slot = (i xor i2 xor 0xffffcdcf.toInt()) and 0xffff
            decrypted[slot]?.let { return it }
            val chars = encrypted[slot]!!.toCharArray()
            // The low byte of the first encoded char picks the shift from SUBSTITUTION.
            val shift = SUBSTITUTION[chars[0].code and 0xff]
            val mixed = i1 xor i2
            var even = (mixed and 0xff) - shift
            // Wraps the difference into 0..255; for example, a low byte of 10 and a shift of 30
            // give -20, which becomes 236.
            if (even < 0) even += 256
            var odd = ((mixed and 0xffff) ushr 8) - shift
            if (odd < 0) odd += 256
            for (j in chars.indices)
            {
                // Even and odd positions use separate key bytes, taken from the low and high bytes
                // of i1 xor i2.
                if (j % 2 == 0)
                {
                    chars[j] = (chars[j].code xor even).toChar()
                    // Infix xor and `and` are evaluated left to right, so the key rotates right by
                    // three bits, is XORed with the decoded char and is masked to 8 bits. The
                    // stream therefore depends on earlier decoded chars.
                    even = ((even ushr 3) or (even shl 5)) xor chars[j].code and 0xff
                }
                else
                {
                    chars[j] = (chars[j].code xor odd).toChar()
                    odd = ((odd ushr 3) or (odd shl 5)) xor chars[j].code and 0xff
                }
            }
            val value = String(chars).intern()
            decrypted[slot] = value
            return value
        }
    }
    /**
     * Adding or removing a rule triggers revalidation through the listener in init.
     */
    var rules = ViewableList<IValidationRule<T>>()
    private fun validate(canBeGuarded: Boolean, textValue: T?, textBoxValidationResult: IOptProperty<ValidationResult>)
    {
        // With no value present, the control gets an error and no rule is run.
        if (textValue == null)
        {
            textBoxValidationResult.set(ValidationResult(ValidationStates.validationError, RdUiBundle.message(decode(79821630 - 35126, -79821630 + 34239, 29605129797571L.toInt()))))
            return
        }
        var result = ValidationResult(ValidationStates.validationPassed, "")
        // Severity only rises. A warning replaces only a passed result, and only an error replaces
        // a warning. The first error therefore stays, so warning W, error E1, error E2 gives E1.
        for (rule in this.rules)
        {
            if (!canBeGuarded && rule.shouldBeGuarded) continue
            val validationResult = validationResult(textValue, rule)
            if (validationResult != null)
            {
                if (result.state == ValidationStates.validationPassed)
                {
                    result = validationResult
                }
                else
                {
                    if ((result.state == ValidationStates.validationWarning))
                    {
                        if ((validationResult.state == ValidationStates.validationError))
                        {
                            result = validationResult
                        }
                    }
                }
            }
        }
        textBoxValidationResult.set(result)
    }
    init
    {
        val value = getValue(controlWithValidation)
        // Revalidates on every new value of the property.
        value.advise(lifetime) { validate(true, it, controlWithValidation.validationResult) }
        controlWithValidation.enabled.advise(lifetime) {
            if (it)
            {
                validate(true, getValue(controlWithValidation).valueOrNull, controlWithValidation.validationResult)
            }
            else
            {
                // A disabled control always shows a passed state with an empty message, whatever
                // the rules say.
                controlWithValidation.validationResult.set(ValidationResult(ValidationStates.validationPassed, ""))
            }
        }
        // The current value is read again here, so the rules run against the latest state.
        rules.adviseAddRemove(lifetime) { _, _, _ -> validate(true, getValue(controlWithValidation).valueOrNull, controlWithValidation.validationResult) }
    }
    private fun validationResult(text: T, validationRule: IValidationRule<in T>): ValidationResult?
    {
        var result: ValidationResult? = null
        // A non-null string means the rule failed. It becomes the message, with the rule's own
        // state as the severity.
        val validate = validationRule.validate(text)
        if (validate != null)
        {
            result = ValidationResult(validationRule.state, validate)
        }
        return result
    }
}
