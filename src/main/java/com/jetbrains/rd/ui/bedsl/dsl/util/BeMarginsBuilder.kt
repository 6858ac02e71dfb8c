/*
 * Builds BeMargin values, where each of the four sides is a unit type plus a count, through
 * overloaded margin helpers that all end in the Pair overload, and keeps a few preset margins. The
 * companion also holds a string table. During class initialization it first passes a service array
 * to a call site, then unmasks two chunked tables into the encoded array. Call sites and the
 * bootstrap handle are linked once and cached in Linkage.cells, and a failed link is cached too.
 * Later decode calls turn encoded entries into strings on first use and cache them in decoded.
 */
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginItem
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.rd.ide.model.g
import com.jetbrains.rd.platform.util.idea.LifetimedService
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

class BeMarginsBuilder {
	/**
	 * Default for any side the Pair overload is not given: unit None with count 1.
	 */
	private val emptyMargin: Pair<BeMarginType, Int> = BeMarginType.None to 1

	val treeLineMargin: BeMargin = margin(BeMarginType.OnePx to 1, BeMarginType.OnePx to 1, BeMarginType.OnePx to 1, BeMarginType.OnePx to 1)

	val popupMargin: BeMargin = margin(BeMarginType.OnePx to 5, BeMarginType.OnePx to 5, BeMarginType.OnePx to 5, BeMarginType.OnePx to 5)

	val checkBoxSizeMargin: BeMargin = margin(BeMarginType.Checkbox to 1)

	/**
	 * Only left and right are set, so top and bottom fall back to emptyMargin.
	 */
	val checkBoxInTreeMargin: BeMargin = margin(BeMarginType.OnePx to 2, right = BeMarginType.OnePx to 2)

	//region margin constructors

	fun margin(left: BeMarginType = BeMarginType.None, top: BeMarginType = BeMarginType.None, right: BeMarginType = BeMarginType.None, bottom: BeMarginType = BeMarginType.None): BeMargin =
		margin(left to 1, top to 1, right to 1, bottom to 1)

	/**
	 * Every side gets unit OnePx, even with a count of 0, so margin(0, 0, 0, 0) is not empty by
	 * isEmpty.
	 */
	fun margin(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0): BeMargin =
		margin(BeMarginType.OnePx to left, BeMarginType.OnePx to top, BeMarginType.OnePx to right, BeMarginType.OnePx to bottom)

	/**
	 * Every other overload and preset ends here. Only left has no default, so a single Pair
	 * argument resolves to this overload.
	 */
	fun margin(left: Pair<BeMarginType, Int>, top: Pair<BeMarginType, Int> = emptyMargin, right: Pair<BeMarginType, Int> = emptyMargin, bottom: Pair<BeMarginType, Int> = emptyMargin): BeMargin =
		BeMargin(BeMarginItem(left.first, left.second), BeMarginItem(top.first, top.second), BeMarginItem(right.first, right.second), BeMarginItem(bottom.first, bottom.second))

	//endregion

	fun BeMargin.isEmpty(): Boolean {
		// Looks only at units, not counts, so a None side with count 5 still counts as empty. As a
		// member extension it can only be called where a BeMarginsBuilder is in scope.
		return bottom.unit == BeMarginType.None && left.unit == BeMarginType.None && right.unit == BeMarginType.None && top.unit == BeMarginType.None
	}

	/**
	 * Goes through the enum overload, so each side gets count 1.
	 */
	fun allSidesMargin(marginType: BeMarginType): BeMargin {
		return margin(marginType, marginType, marginType, marginType)
	}

	companion object {
		@JvmStatic
		var lifetimedServices: Array<LifetimedService>? = null
		/**
		 * Filled once by init, after both chunk tables are unmasked; decoded is a lazily filled
		 * cache of the same size.
		 */
		private lateinit var encoded: Array<String?>
		private lateinit var decoded: Array<String?>

		// Resolves the shared bootstrap method that links this class's call sites.
		private fun bootstrapHandle(): MethodHandle {
			// Slot 1 caches the bootstrap handle. Null means no thread has resolved it yet.
			var result = Linkage.cells[1]
			if (result == null) {
				try {
					val lookup = MethodHandles.lookup()
					val handle = lookup.findStatic(g::class.java, "", bootstrapType())
					// keep uses compareAndSet, so when threads race, the first stored Linkage wins
					// and all of them return it.
					result = Linkage.keep(1, handle, null)
				}
				catch (error: ReflectiveOperationException) {
					// The reflective failure is cached as a LinkageError, so every later call
					// rethrows the same error from get.
					result = Linkage.keep(1, null, Linkage.failure(error))
				}
				catch (error: LinkageError) {
					result = Linkage.keep(1, null, error)
				}
			}
			return result.get() as MethodHandle
		}

		private fun bootstrapType(): MethodType {
			// Parameters are Lookup, String and MethodType, returning CallSite, which is the shape
			// of an invokedynamic bootstrap method.
			val pt = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
			return MethodType.methodType(CallSite::class.java, pt)
		}

		private fun registerType(): MethodType {
			// (Object, long, long) returning void, which matches the three arguments
			// registerServices forwards.
			val pt = arrayOf<Class<*>>(Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)
			return MethodType.methodType(Void.TYPE, pt)
		}

		// Hands the service array to the linked call site.
		private fun registerServices(services: Any?, key: Long, seed: Long) {
			// Slot 0 caches the linked call site, separate from the bootstrap handle in slot 1.
			var linked = Linkage.cells[0]
			if (linked == null) {
				try {
					// Only LinkageError is caught here, because site wraps every non-Error
					// throwable in BootstrapMethodError, which is a LinkageError.
					linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerType()), null)
				}
				catch (error: LinkageError) {
					linked = Linkage.keep(0, null, error)
				}
			}
			try {
				(linked.get() as CallSite).target.invoke(services, key, seed)
			}
			catch (thrown: Throwable) {
				// rethrow throws t itself, so this outer throw is never reached; it only lets the
				// compiler type the catch block.
				throw Linkage.rethrow(thrown)
			}
		}

		// Unmasks the two chunked string tables into the encoded string table.
		init {
			val hold = arrayOfNulls<LifetimedService>(3)
			val enc = arrayOfNulls<String>(10)
			var fill = 0
			var blob = ""
			var tot = "".length
			// Registration runs before any table unmasking, and init cannot go on if it throws.
			registerServices(hold, -6814269116972488634L, 87082401571564L)
			var ln = 4
			var idx = -1
			var grp = 72
			var second = false
			while (true) {
				idx++
				val seg = blob.substring(idx, idx + ln).toCharArray()
				var pos = 0
				do {
					// The key cycles with period 7 by position within the chunk, so position 8
					// uses the same key as position 1.
					val key = when (pos % 7) {
						0 -> 122
						1 -> 84
						2 -> 26
						3 -> 59
						4 -> 94
						5 -> 78
						else -> 81
					}
					// Each char is XORed with grp xor key. Because XOR undoes itself, applying the
					// same mask again would restore the input.
					seg[pos] = (seg[pos].code xor (grp xor key)).toChar()
					pos++
				} while (pos < seg.size)
				enc[fill++] = String(seg).intern()
				// After this step idx points at the char holding the next chunk's length. The
				// idx++ at the loop head then steps past it.
				idx += ln
				if (idx < tot) {
					ln = blob[idx].code
				}
				else if (second) {
					encoded = enc
					decoded = arrayOfNulls(10)
					break
				}
				else {
					// The second table uses its own first chunk length and mask
					blob = ""
					tot = "".length
					ln = 6
					idx = -1
					grp = 1
					second = true
				}
			}
		}

		// Decodes one entry of the string table on first use and caches it.
		private fun decode(key: Int, op: Int, mask: Int): String {
			// The index is key xor mask xor a constant, cut to 16 bits. It must land within the 10
			// entries, or the array access throws.
			val idx = ((key xor mask) xor 0x4d72) and 65535
			if (decoded[idx] == null) {
				val bytes = encoded[idx]!!.toCharArray()
				// The low 8 bits of the first char select k from a 256-entry table, and else
				// covers 255.
				val k = when (bytes[0].toInt() and 255) {
					0 -> 193; 1 -> 170; 2 -> 208; 3 -> 134; 4 -> 248; 5 -> 39; 6 -> 172; 7 -> 122
					8 -> 218; 9 -> 103; 10 -> 25; 11 -> 204; 12 -> 75; 13 -> 43; 14 -> 188; 15 -> 199
					16 -> 145; 17 -> 126; 18 -> 44; 19 -> 146; 20 -> 66; 21 -> 102; 22 -> 2; 23 -> 63
					24 -> 205; 25 -> 101; 26 -> 243; 27 -> 4; 28 -> 29; 29 -> 21; 30 -> 120; 31 -> 16
					32 -> 106; 33 -> 81; 34 -> 104; 35 -> 93; 36 -> 32; 37 -> 190; 38 -> 144; 39 -> 231
					40 -> 68; 41 -> 38; 42 -> 178; 43 -> 22; 44 -> 209; 45 -> 117; 46 -> 159; 47 -> 191
					48 -> 17; 49 -> 110; 50 -> 61; 51 -> 168; 52 -> 140; 53 -> 95; 54 -> 107; 55 -> 235
					56 -> 57; 57 -> 213; 58 -> 64; 59 -> 3; 60 -> 15; 61 -> 1; 62 -> 220; 63 -> 158
					64 -> 116; 65 -> 224; 66 -> 7; 67 -> 200; 68 -> 167; 69 -> 90; 70 -> 240; 71 -> 99
					72 -> 100; 73 -> 132; 74 -> 11; 75 -> 115; 76 -> 239; 77 -> 5; 78 -> 177; 79 -> 109
					80 -> 183; 81 -> 33; 82 -> 79; 83 -> 128; 84 -> 27; 85 -> 69; 86 -> 28; 87 -> 105
					88 -> 198; 89 -> 169; 90 -> 9; 91 -> 8; 92 -> 166; 93 -> 121; 94 -> 129; 95 -> 48
					96 -> 175; 97 -> 76; 98 -> 195; 99 -> 194; 100 -> 197; 101 -> 252; 102 -> 96; 103 -> 244
					104 -> 77; 105 -> 60; 106 -> 23; 107 -> 182; 108 -> 108; 109 -> 151; 110 -> 0; 111 -> 47
					112 -> 98; 113 -> 155; 114 -> 249; 115 -> 119; 116 -> 171; 117 -> 161; 118 -> 41; 119 -> 203
					120 -> 50; 121 -> 12; 122 -> 26; 123 -> 152; 124 -> 84; 125 -> 238; 126 -> 153; 127 -> 85
					128 -> 215; 129 -> 139; 130 -> 236; 131 -> 207; 132 -> 186; 133 -> 148; 134 -> 82; 135 -> 127
					136 -> 174; 137 -> 111; 138 -> 78; 139 -> 228; 140 -> 185; 141 -> 18; 142 -> 114; 143 -> 221
					144 -> 94; 145 -> 196; 146 -> 216; 147 -> 251; 148 -> 30; 149 -> 56; 150 -> 143; 151 -> 65
					152 -> 91; 153 -> 72; 154 -> 246; 155 -> 92; 156 -> 54; 157 -> 130; 158 -> 97; 159 -> 217
					160 -> 225; 161 -> 212; 162 -> 58; 163 -> 255; 164 -> 40; 165 -> 187; 166 -> 45; 167 -> 163
					168 -> 156; 169 -> 31; 170 -> 222; 171 -> 232; 172 -> 164; 173 -> 14; 174 -> 51; 175 -> 136
					176 -> 83; 177 -> 184; 178 -> 189; 179 -> 154; 180 -> 6; 181 -> 71; 182 -> 180; 183 -> 230
					184 -> 141; 185 -> 112; 186 -> 10; 187 -> 253; 188 -> 219; 189 -> 87; 190 -> 20; 191 -> 13
					192 -> 223; 193 -> 124; 194 -> 233; 195 -> 34; 196 -> 157; 197 -> 160; 198 -> 74; 199 -> 49
					200 -> 211; 201 -> 42; 202 -> 206; 203 -> 133; 204 -> 242; 205 -> 234; 206 -> 55; 207 -> 123
					208 -> 210; 209 -> 62; 210 -> 227; 211 -> 179; 212 -> 125; 213 -> 138; 214 -> 181; 215 -> 229
					216 -> 202; 217 -> 162; 218 -> 70; 219 -> 37; 220 -> 173; 221 -> 67; 222 -> 89; 223 -> 250
					224 -> 118; 225 -> 19; 226 -> 35; 227 -> 137; 228 -> 214; 229 -> 237; 230 -> 245; 231 -> 86
					232 -> 36; 233 -> 241; 234 -> 113; 235 -> 46; 236 -> 80; 237 -> 176; 238 -> 73; 239 -> 135
					240 -> 150; 241 -> 142; 242 -> 192; 243 -> 59; 244 -> 201; 245 -> 88; 246 -> 147; 247 -> 149
					248 -> 52; 249 -> 247; 250 -> 226; 251 -> 53; 252 -> 131; 253 -> 254; 254 -> 24; else -> 165
				}
				var round = op
				// The low byte of op xor mask, minus k, wrapped into 0..255. For example, 10 - 30
				// = -20 becomes 236.
				var idx1 = ((round xor mask) and 255) - k
				if (idx1 < 0) idx1 += 256
				// Infix calls group left to right, so this is ((round xor mask) and 65535) ushr 8,
				// the second byte.
				var idx2 = ((round xor mask) and 65535 ushr 8) - k
				if (idx2 < 0) idx2 += 256
				var slot = 0
				// Even positions use the idx1 chain and odd positions the idx2 chain. Each state
				// is rotated left 5 bits within a byte and mixed with the char just produced, so
				// every output depends on all earlier outputs of the same parity.
				while (slot < bytes.size) {
					if (slot % 2 == 0) {
						bytes[slot] = (bytes[slot].toInt() xor idx1).toChar()
						idx1 = (idx1.toChar().code shl 5 or (idx1.toChar().code ushr 3) xor bytes[slot].toInt()) and 255
					}
					else {
						bytes[slot] = (bytes[slot].toInt() xor idx2).toChar()
						idx2 = (idx2.toChar().code shl 5 or (idx2.toChar().code ushr 3) xor bytes[slot].toInt()) and 255
					}
					++slot
				}
				// Interned and cached, so repeat calls with the same index skip the work. There is
				// no locking, but racing threads compute identical strings.
				decoded[idx] = String(bytes).intern()
			}
			return decoded[idx]!!
		}

		// Returns the given exception unchanged.
		private fun passThrough(e: RuntimeException): RuntimeException = e
	}

	// Linked target of one call site, or the error raised while linking it; cached per site index.
	private class Linkage(private val value: Any?, private val error: LinkageError?) {
		fun get(): Any? {
			// A cached link error is thrown on every call, not just the first.
			if (error != null) {
				throw error
			}
			return value
		}

		companion object {
			/**
			 * One slot per link target; the shown code uses indices 0 and 1.
			 */
			val cells = AtomicReferenceArray<Linkage>(25)

			fun keep(key: Int, value: Any?, error: LinkageError?): Linkage {
				cells.compareAndSet(key, null, Linkage(value, error))
				return cells.get(key)
			}

			// Links one call site through the bootstrap and checks the type of its target.
			fun site(bootstrap: MethodHandle, lookup: MethodHandles.Lookup, name: String, type: MethodType): Any? {
				return try {
					val result = bootstrap.invokeWithArguments(lookup, name, type)
					// Besides being a CallSite, the target's type must equal the requested type
					// exactly, or linking fails.
					if (result !is CallSite) throw ClassCastException()
					if (result.target.type() != type) throw WrongMethodTypeException()
					result
				} catch (error: Error) {
					throw error
				} catch (t: Throwable) {
					throw BootstrapMethodError(t)
				}
			}

			// Links a constant through the bootstrap and returns its value as the given type.
			fun constant(bootstrap: MethodHandle, lookup: MethodHandles.Lookup, field: String, type: Class<*>): Any? {
				return try {
					// The bootstrap handle must take at least two parameters, the first being
					// Lookup, before it is invoked.
					if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) throw BootstrapMethodError()
					// The identity handle for type checks and converts the bootstrap result to
					// type.
					MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(lookup, field, type))
				} catch (error: Error) {
					throw error
				} catch (t: Throwable) {
					throw BootstrapMethodError(t)
				}
			}

			// Converts a reflective linkage failure into the JVM-style link error class matching its kind.
			fun failure(e: ReflectiveOperationException): LinkageError {
				// A reflective exception that already wraps a LinkageError yields that error
				// directly.
				if (e.cause is LinkageError) return e.cause as LinkageError
				// IncompatibleClassChangeError is the fallback, and the checks below replace it by
				// exception subtype. The cause is the original cause when present, else the
				// exception itself.
				var err: LinkageError = IncompatibleClassChangeError(e.message)
				if (e is IllegalAccessException) err = IllegalAccessError(e.message)
				if (e is NoSuchMethodException) err = NoSuchMethodError(e.message)
				if (e is NoSuchFieldException) err = NoSuchFieldError(e.message)
				err.initCause(e.cause ?: e)
				return err
			}

			// Rethrows the given Throwable unchanged.
			fun rethrow(t: Throwable): RuntimeException {
				// Kotlin has no checked exceptions, so any Throwable can be thrown here. The
				// return type lets callers write throw rethrow(t).
				throw t
			}
		}
	}
}
