/*
 * Maps view-model objects to ViewBinder instances supplied by a project-level keyed extension
 * point, matching each bean's key against a class name and caching each binder it finds in a
 * concurrent map. getView resolves a binder from the model's runtime class, or failing that its
 * direct superclass, and has the binder register the model and build a Swing component. For
 * BeControl models it also stores client properties on that component and assigns a running unique
 * id. getRenderer and getAction reuse the same lookup but need the binder to implement an owner
 * interface, and otherwise log a warning and return null. Message texts and the extension point
 * name come from companion string tables unpacked at class initialisation and decoded lazily, one
 * index at a time.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.KeyedFactoryEPBean
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Comparing
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.ide.model.popups.ProtoViewModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.IActionOwner
import com.jetbrains.rd.ui.bindable.views.listControl.IRendererOwner
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent

/**
 * Holds per-project state and is reached through getInstance as a project service, so each project
 * has its own cache and id counter.
 */
class ViewRegistry(private val project: Project) {

    /**
     * Keyed by fully qualified class name; only successful lookups are stored, so a class with no
     * binder makes every later lookup scan the extensions again.
     */
    private val myCache = ConcurrentHashMap<String, ViewBinder<Any>>()

    /**
     * Next value handed to uniqueId of a BeControl in the lifetime overload of getView; it
     * advances once per such call.
     */
    private var myId = 0

    companion object {
        // Encoded string tables; entries are decoded on first use
        private val packedStrings = unpackStrings(20, arrayOf("", ""), intArrayOf(7, 26), intArrayOf(117, 71),
            intArrayOf(58, 103, 28, 120, 25, 75, 86))

        /**
         * Filled by decode one slot at a time; a null slot means that entry has not been decoded
         * yet.
         */
        private val decodedStrings = arrayOfNulls<String>(20)

        /**
         * Indexed by the low byte of a packed entry's first character, giving the shift that
         * decode subtracts from both key bytes.
         */
        private val stringShifts = intArrayOf(
            102, 234, 137, 31, 47, 65, 175, 247, 139, 202,
            180, 219, 230, 59, 36, 184, 61, 87, 1, 161,
            147, 38, 231, 54, 135, 81, 248, 220, 21, 150,
            129, 223, 187, 13, 95, 162, 122, 145, 174, 238,
            236, 28, 46, 126, 72, 12, 50, 93, 79, 103,
            210, 100, 97, 158, 19, 214, 51, 71, 39, 108,
            232, 212, 67, 60, 18, 228, 20, 190, 16, 216,
            197, 143, 115, 43, 0, 154, 168, 98, 225, 156,
            109, 250, 25, 7, 136, 101, 75, 56, 173, 32,
            194, 167, 84, 77, 35, 193, 114, 69, 251, 163,
            120, 125, 82, 124, 74, 188, 96, 205, 8, 91,
            58, 15, 11, 235, 244, 86, 213, 6, 185, 64,
            237, 198, 66, 34, 80, 169, 241, 206, 243, 253,
            170, 22, 99, 118, 52, 138, 78, 242, 254, 172,
            37, 41, 29, 132, 191, 70, 218, 116, 33, 63,
            159, 166, 177, 203, 131, 195, 113, 160, 53, 133,
            201, 208, 14, 107, 88, 233, 30, 68, 27, 209,
            121, 148, 45, 178, 176, 227, 4, 226, 105, 40,
            42, 189, 90, 23, 110, 89, 204, 249, 62, 182,
            229, 26, 239, 222, 245, 2, 186, 221, 119, 128,
            123, 112, 73, 199, 49, 196, 130, 76, 252, 134,
            3, 151, 24, 183, 157, 142, 17, 144, 44, 106,
            181, 149, 153, 164, 9, 192, 94, 85, 141, 224,
            57, 48, 246, 240, 171, 217, 92, 152, 117, 55,
            146, 200, 155, 165, 215, 5, 127, 255, 207, 211,
            179, 83, 140, 10, 104, 111
        )

        /**
         * Same layout as the main tables but read only through companionText, which getInstance
         * uses for its error message.
         */
        private val companionPackedStrings = unpackStrings(4, arrayOf("", ""), intArrayOf(7, 4), intArrayOf(91, 7),
            intArrayOf(63, 1, 104, 95, 81, 23, 97))

        private val companionDecodedStrings = arrayOfNulls<String>(4)

        private val companionStringShifts = intArrayOf(
            15, 107, 137, 88, 111, 77, 196, 18, 121, 54,
            53, 91, 119, 159, 143, 135, 79, 102, 31, 80,
            41, 194, 218, 213, 73, 147, 168, 125, 28, 48,
            108, 183, 115, 214, 118, 211, 140, 177, 66, 123,
            49, 109, 154, 34, 124, 106, 1, 242, 193, 68,
            30, 245, 130, 116, 7, 0, 81, 233, 21, 249,
            51, 150, 127, 203, 3, 182, 95, 226, 52, 161,
            50, 248, 5, 199, 61, 231, 253, 43, 96, 10,
            239, 232, 42, 170, 94, 93, 16, 247, 212, 78,
            112, 160, 198, 60, 149, 86, 148, 6, 12, 20,
            100, 227, 230, 228, 223, 89, 134, 165, 167, 244,
            97, 128, 92, 117, 186, 252, 162, 63, 69, 33,
            82, 171, 181, 17, 138, 187, 59, 72, 151, 241,
            84, 195, 156, 70, 178, 11, 238, 221, 64, 255,
            67, 188, 103, 139, 122, 200, 35, 173, 225, 163,
            234, 101, 169, 114, 85, 98, 44, 129, 56, 136,
            251, 204, 224, 87, 45, 141, 164, 174, 220, 133,
            250, 29, 38, 104, 235, 23, 229, 19, 184, 65,
            22, 58, 166, 39, 206, 75, 185, 8, 71, 210,
            83, 90, 207, 126, 145, 105, 176, 24, 14, 110,
            62, 9, 36, 32, 153, 120, 158, 237, 144, 132,
            46, 155, 74, 222, 175, 179, 236, 55, 142, 215,
            4, 13, 113, 76, 202, 192, 2, 131, 240, 209,
            157, 25, 197, 47, 99, 190, 191, 37, 180, 146,
            246, 40, 152, 219, 57, 217, 27, 254, 189, 216,
            26, 243, 208, 201, 172, 205
        )

        /**
         * Beans of this extension point pair a key, compared with a class name, with an
         * implementation class that is instantiated as the binder.
         */
        private val EP_NAME = ProjectExtensionPointName<KeyedFactoryEPBean>(
            text(-1670749290 - -32156, -1670749290 - -25271, 105516132280387L.toInt()))

        private val logger = Logger.getInstance(ViewRegistry::class.java)

        /**
         * Fails with IllegalStateException when the project has no such service; the message
         * includes the service class name, the project and the class loader.
         */
        fun getInstance(project: Project): ViewRegistry {
            val seed = 5384669858363L.toInt()
            val serviceClass = ViewRegistry::class.java
            return project.getService(serviceClass)
                ?: throw IllegalStateException(companionText(1219082070 + 22780, 1219082070 + 34143, seed)
                    + serviceClass.name + companionText(1219082070 + 22779, -1219082070 - 22465, seed)
                    + project + companionText(1219082070 + 22778, -1219082070 - 19207, seed)
                    + serviceClass.classLoader)
        }

        /**
         * Both helpers share decode and differ only in which packed table, cache, mask and shift
         * table they pass in.
         */
        private fun text(id: Int, key: Int, seed: Int): String =
            decode(id, key, seed, packedStrings, decodedStrings, 0xffffc963.toInt(), stringShifts)

        private fun companionText(id: Int, key: Int, seed: Int): String =
            decode(id, key, seed, companionPackedStrings, companionDecodedStrings, 0xffff9a68.toInt(), companionStringShifts)

        // Splits each blob into chunks (the first of a known length, every later one prefixed by its length) and unmasks them
        private fun unpackStrings(count: Int, blobs: Array<String>, firstLengths: IntArray, seeds: IntArray, mask: IntArray): Array<String?> {
            // Walks every blob in order and writes its chunks into consecutive slots, so count
            // must equal the total chunk count across all blobs.
            val strings = arrayOfNulls<String>(count)
            var index = 0
            for (part in blobs.indices) {
                val blob = blobs[part]
                var start = 0
                var length = firstLengths[part]
                while (true) {
                    val chars = blob.substring(start, start + length).toCharArray()
                    for (i in chars.indices) {
                        // The mask index restarts at zero for each chunk, and the per-blob seed is
                        // folded into every character.
                        chars[i] = (chars[i].code xor (seeds[part] xor mask[i % 7])).toChar()
                    }
                    strings[index++] = String(chars).intern()
                    start += length
                    // When more data remains, the next character is a length rather than content
                    // and is skipped before the following chunk is read.
                    if (start >= blob.length) break
                    length = blob[start].code
                    start++
                }
            }
            return strings
        }

        private fun decode(id: Int, key: Int, seed: Int, packed: Array<String?>, decoded: Array<String?>, mask: Int, shifts: IntArray): String {
            // Only the low 16 bits of id xor seed xor mask are kept, and the result must fall
            // inside the table passed in.
            val index = (id xor seed xor mask) and 0xffff
            if (decoded[index] == null) {
                val chars = packed[index]!!.toCharArray()
                val shift = shifts[chars[0].code and 0xff]
                // Key xor seed supplies two starting bytes, low for even positions and
                // second-lowest for odd ones, each reduced by the shift.
                val mixed = key xor seed
                var even = (mixed and 0xff) - shift
                // A negative difference wraps into 0..255, for example 10 - 30 = -20 becomes 236.
                if (even < 0) even += 256
                var odd = ((mixed and 0xffff) ushr 8) - shift
                if (odd < 0) odd += 256
                // Each running byte is rotated right by 3 within 8 bits and xored with the
                // character just decoded, so every output depends on earlier characters of the
                // same parity.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor even).toChar()
                        even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decoded[index] = String(chars).intern()
            }
            return decoded[index]!!
        }
    }

    /**
     * Class.getName is the string compared with each bean's key and used as the cache key.
     */
    private fun <T> getKey(key: Class<T>): String = key.name

    /**
     * Returns a cached binder when present; otherwise it resolves one and caches it only if it is
     * non-null.
     */
    public fun <T> getByKey(clazz: Class<T>): ViewBinder<T>? {
        val key = getKey(clazz)

        @Suppress("UNCHECKED_CAST")
        val cached = myCache[key] as ViewBinder<T>?
        if (cached != null) return cached

        // The String argument selects the private overload, which scans the extensions.
        val binder = getByKey<T>(key) ?: return null
        @Suppress("UNCHECKED_CAST")
        myCache[key] = binder as ViewBinder<Any>
        return binder
    }

    /**
     * Creates a new binder from the first bean whose key matches and whose implementation class is
     * set; a matching bean without a class is passed over and scanning continues.
     */
    private fun <T> getByKey(key: String): ViewBinder<T>? {
        getExtensions().forEach { bean ->
            if (Comparing.strEqual(key, bean.key)) {
                try {
                    if (bean.implementationClass != null) {
                        @Suppress("UNCHECKED_CAST")
                        return project.instantiateClass<Any?>(bean.implementationClass, bean.getPluginDescriptor()) as ViewBinder<T>
                    }
                } catch (e: Exception) {
                    // Any failure while instantiating is rethrown unchecked, so the scan stops
                    // instead of trying later beans.
                    throw RuntimeException(e)
                }
            }
        }

        return null
    }

    /**
     * Reads the extension list from the project on every call rather than holding it.
     */
    private fun getExtensions() = EP_NAME.getExtensions(project)


    @Deprecated("Use overload with lifetime")

    public fun <T : ViewModel> getView(viewModel: T, lifetime: Lifetime = Lifetime.Eternal): JComponent {
        // An adapter is unwrapped and its inner model goes through the lifetime overload.
        if (viewModel is ProtocolViewModelAdapter<*>)
            return getView(viewModel.vm, lifetime)

        val seed = 24258944944933L.toInt()
        // Throws when neither the model's class nor its direct superclass has a binder.
        val registered = getByKey(viewModel) ?: throw IllegalArgumentException(text(-969655860 - 14217, -969655860 - 8081, seed)
            + getKey(viewModel.javaClass) + text(-969655860 - 14220, 969655860 + 9944, seed)
            + viewModel.javaClass + text(-969655860 - 14219, -969655860 - 5437, seed))
        return registered.register(viewModel, project)
    }

    @Suppress("UNCHECKED_CAST")
    public fun <T : ProtoViewModel> getView(viewModel: T, lifetime: Lifetime): JComponent {
        val seed = 84771093488478L.toInt()
        // Same class-then-superclass resolution as the deprecated overload.
        val registered = getByKey(viewModel)
        if (registered != null) {
            val result = registered.register(viewModel, project, lifetime)

            // Only BeControl models get the extra client properties and unique id.
            if (viewModel !is BeControl)
                return result

            // An empty dataId sets nothing; a non-numeric one is stored as -1 through parseInt's
            // default.
            val hasDataId = viewModel.dataId.value.isNotEmpty()
            if (hasDataId)
                result.putClientProperty(text(-1323938070 - 25786, -1323938070 - 49221, seed), StringUtil.parseInt(viewModel.dataId.value, -1))

            // Post-increment means the first control in a registry gets id 0, the next 1, and so
            // on.
            viewModel.uniqueId.set(myId++)
            var viewList = result.getClientProperty(text(-1323938070 - 25783, -1323938070 - 45387, seed))

            // An existing mutable list is appended to in place; any other value, or none, is
            // replaced by a new list holding only this model.
            if (viewList is MutableList<*>) {
                (viewList as MutableList<Any>).add(viewModel)
            } else {
                viewList = mutableListOf<Any?>(viewModel)
            }

            result.putClientProperty(text(-1323938070 - 25784, 1323938070 + 46633, seed), viewList)
            return result
        }

        // Reached only when no binder was found; the message includes the key and the runtime
        // class.
        throw IllegalArgumentException(text(-1323938070 - 25779, 1323938070 + 24034, seed)
            + getKey(viewModel.javaClass) + text(-1323938070 - 25780, 1323938070 + 47031, seed)
            + viewModel.javaClass + text(-1323938070 - 25785, -1323938070 - 36946, seed))
    }

    // Falls back to the binder registered for the direct superclass
    private fun <T> getByKey(viewModel: T): ViewBinder<T>? {
        // Uses the runtime class, so the `!!` throws on a null model before any lookup.
        val c: Class<*> = viewModel!!::class.java
        var result: ViewBinder<*>? = getByKey(c)

        if (result == null) {
            if (c.superclass == viewModel)
                return null

            // The search goes only one level up: with C extends B extends A and a binder only for
            // A, a C model resolves to null.
            val superClass: Class<*>? = c.superclass
            if (superClass != null) result = getByKey(superClass)
        }

        @Suppress("UNCHECKED_CAST")
        return result as ViewBinder<T>?
    }

    /**
     * Returns null with a warning naming the model's simple class name when there is no binder or
     * the binder does not implement IRendererOwner.
     */
    public fun <T : BeControl> getRenderer(viewModel: T): ITreeGridRenderer<T>? {
        val view = getByKey(viewModel) as? IRendererOwner ?: run {
            logger.warn(viewModel!!::class.java.simpleName + text(-1736284290 - -366, 1736284290 + 18665, 9029757542815L.toInt()))
            return null
        }
        return view.getRenderer<T>(viewModel)
    }

    /**
     * Same lookup as getRenderer, but the binder must implement IActionOwner and receives the
     * lifetime together with the model.
     */
    public fun <T : BeControl> getAction(viewModel: T, lifetime: Lifetime): AnAction? {
        val view = getByKey(viewModel) as? IActionOwner ?: run {
            logger.warn(viewModel!!::class.java.simpleName + text(1500882570 + 38338, 1500882570 + 32323, 8468174599486L.toInt()))
            return null
        }

        return view.getAction(lifetime, viewModel)
    }
}
