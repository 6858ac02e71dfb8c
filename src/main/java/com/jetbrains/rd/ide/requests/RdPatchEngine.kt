/*
 * Routes UI, editor, document and clipboard changes into RdPatch objects that subclasses deliver
 * through sendPatch. A stack of PatchBuilders tracks open bulk updates. While one is open, each
 * send method pushes its step onto the top builder. Otherwise a fresh builder is built into one
 * patch and sent at once. Bulk updates open through a disposable cookie that pushes a builder and
 * pops it on dispose, so cookies must be disposed innermost first; opening any cookie first ends
 * the current unknown-operation fragment.
 */
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.RdClipboardChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdEditorChange
import com.jetbrains.rd.ide.model.RdEditorVersion
import com.jetbrains.rd.ide.model.RdFeatureStep
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdUIChange
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import java.util.ArrayDeque

abstract class RdPatchEngine : LifetimedService() {
    companion object {
        val LOG = Logger.getInstance(RdPatchEngine::class.java)
        /**
         * Process-wide switch held in the companion and shared by all instances; nothing else in
         * this class reads it besides the accessors below.
         */
        private var flag = false
        @JvmStatic
        fun setFlag(value: Boolean) {
            flag = value
        }
        @JvmStatic
        fun isFlagSet(): Boolean {
            return flag
        }
        @JvmStatic
        fun isFlagCleared(): Boolean {
            return !isFlagSet()
        }
    }
    /**
     * The head of the deque is the builder of the innermost open bulk update; peek, addFirst and
     * removeFirst all work on the head.
     */
    private val buildersStack = ArrayDeque<PatchBuilder>()

    protected val currentPatchBuilder: PatchBuilder? get() = buildersStack.peek()

    /**
     * True whenever any cookie is open, including an unknown-operation fragment whose lifetime has
     * not ended yet.
     */
    val bulkUpdateInProgress: Boolean get() = currentPatchBuilder != null

    protected abstract fun sendPatch(patch: RdPatch)

    /**
     * Feature steps go into the builder apart from ordinary change steps. Outside a bulk update
     * the one-step builder is built at once, and the !! requires build() to yield a patch once a
     * step is pushed.
     */
    fun sendUIChange(change: RdUIChange) {
        val currentBuilder = currentPatchBuilder
        val builder = currentBuilder ?: PatchBuilder()

        if (change is RdFeatureStep)
            builder.pushFeatureStep(change)
        else
            builder.pushChangeStep(change)

        if (currentBuilder == null) {
            val patch = builder.build()!!
            sendPatch(patch)
        }
    }

    fun sendEditorChange(change: RdEditorChange, oldVersion: RdEditorVersion, newVersion: RdEditorVersion, documentVersion: RdDocumentVersion) {
        val currentBuilder = currentPatchBuilder
        val builder = currentBuilder ?: PatchBuilder()

        builder.pushEditorStep(change, oldVersion, newVersion, documentVersion)

        if (currentBuilder == null) {
            val patch = builder.build()!!
            sendPatch(patch)
        }
    }

    @Suppress("unused")
    fun sendDocumentChange(change: RdDocumentChangeBase, oldVersion: RdDocumentVersion, newVersion: RdDocumentVersion) {
        val currentBuilder = currentPatchBuilder
        val builder = currentBuilder ?: PatchBuilder()

        builder.pushDocumentStep(change, oldVersion, newVersion)

        if (currentBuilder == null) {
            val patch = builder.build()!!
            sendPatch(patch)
        }
    }

    fun sendClipboardChange(change: RdClipboardChange, oldVersion: Int, newVersion: Int) {
        val currentBuilder = currentPatchBuilder
        val builder = currentBuilder ?: PatchBuilder()

        builder.pushClipboardChange(change, oldVersion, newVersion)

        if (currentBuilder == null) {
            val patch = builder.build()!!
            sendPatch(patch)
        }
    }

    /**
     * Applies the action to the builder of the running bulk update, or sends it as a separate patch
     * when no bulk update is in progress.
     */
    private fun sendChange(action: (PatchBuilder) -> Unit) {
        val currentBuilder = currentPatchBuilder

        val builder = currentBuilder ?: PatchBuilder()

        action(builder)

        if (currentBuilder == null) {
            val patch = builder.build()!!
            sendPatch(patch)
        }
    }

    abstract suspend fun executeBulkUpdate(editor: Editor, block: suspend () -> Unit): RdPatch?

    // Collects all changes made by the block into one patch; the cookie is disposed even if the block fails
    suspend fun executeBulkUpdate(block: suspend () -> Unit): RdPatch? {
        val cookie = createBulkUpdateCookie()
        try {
            block()
            // The builder is built before the cookie is disposed, so the patch holds the steps
            // pushed while this cookie was on top of the stack.
            return cookie.builder.build()
        } finally {
            Disposer.dispose(cookie)
        }
    }

    /**
     * This method allows you to send several changes in one patch. The unknown fragment ends when the lifetime ends.
     */
    protected fun startBulkUpdateOnUnknownOperation(reason: String): Lifetime {
        // Once the service lifetime has ended, callers get an already terminated lifetime and no
        // cookie is opened.
        if(serviceLifetime.isNotAlive) return Lifetime.Terminated

        LOG.trace { "$reason" }

        val cookie = createBulkUpdateCookie()

        // next() terminates any previous definition before handing out a new one that is nested in
        // the service lifetime.
        val definition: LifetimeDefinition = unknownOperationLifetimes.next()

        beforeBulkUpdateOnUnknownOperation(definition)

        // Disposing on termination keeps the builders stack balanced, and terminateCurrent makes
        // unknownOperationInProgress turn false.
        definition.onTermination {
            Disposer.dispose(cookie)

            unknownOperationLifetimes.terminateCurrent()
        }

        return definition
    }

    protected open fun beforeBulkUpdateOnUnknownOperation(lifetime: Lifetime) {}


    protected val unknownOperationInProgress get() = !unknownOperationLifetimes.isTerminated

    private val unknownOperationLifetimes = SequentialLifetimes(serviceLifetime)

    protected fun endBulkUpdateOnUnknownOperation() {
        unknownOperationLifetimes.terminateCurrent()
    }

    private fun createBulkUpdateCookie(): BulkUpdateCookie {
        // Ends an open unknown-operation fragment first; its termination handler disposes that
        // cookie and pops its builder before the new one is pushed.
        endBulkUpdateOnUnknownOperation()

        return BulkUpdateCookie(buildersStack)
    }

    private class BulkUpdateCookie(private val buildersStack: ArrayDeque<PatchBuilder>): Disposable {

        val builder = PatchBuilder()

        init {
            // If the top builder still yields a patch, an earlier bulk update was left open: the
            // error is logged and that builder is dropped, so its steps are not sent.
            buildersStack.peek()?.build()?.let {
                //This error means that you haven't turned off the previous bulk update
                LOG.error("")

                // close non-disposed cookie
                buildersStack.removeFirst()
            }

            // create new cookie
            buildersStack.addFirst(builder)
        }

        override fun dispose() {
            // Only the innermost cookie may be disposed; out of order, the assertion fails but the
            // head is still removed.
            LOG.assertTrue(buildersStack.peek() == builder)
            buildersStack.removeFirst()
        }
    }
}
