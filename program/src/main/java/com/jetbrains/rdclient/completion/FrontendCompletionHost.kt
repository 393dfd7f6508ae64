package com.jetbrains.rdclient.completion

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.editorActions.CompletionAutoPopupHandler
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.LookupManagerListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiFile
import com.intellij.testFramework.TestModeFlags
import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.CompletionItem
import com.jetbrains.rider.model.RdCompletionModel
import com.jetbrains.rider.model.RdCompletionSession
import com.jetbrains.rider.model.RdCompletionType
import com.jetbrains.rider.model.TextControlId
import java.io.Closeable

/**
 * The frontend's side of the backend's completion sessions: starts them, collects the items the
 * backend sends, hands them to the lookup and ends the session when the completion ends. A session
 * may be started by either side; its first items show the lookup if none is shown yet.
 */
class FrontendCompletionHost(private val project: Project) : Disposable {
    companion object {
        private val logger = Logger.getInstance(FrontendCompletionHost::class.java)

        fun getInstance(project: Project): FrontendCompletionHost = project.getService(FrontendCompletionHost::class.java)

        /**
         * Null while the project has no backend.
         */
        fun tryGetInstance(project: Project): FrontendCompletionHost? =
            if (IdeBackend.tryGetInstance(project) == null) null else getInstance(project)

        fun getInstanceOrNull(project: Project): FrontendCompletionHost? = tryGetInstance(project)
    }

    private inner class Session(val model: RdCompletionSession, val lifetime: LifetimeDefinition, val editor: Editor?, val offset: Int) {
        val items = ArrayList<CompletionItem>()
        var completed = false
    }

    private val lifetime = defineNestedLifetime()
    private val sessionLifetimes = SequentialLifetimes(lifetime)
    private val backend: IdeBackend get() = IdeBackend.getInstance(project)
    private val model: RdCompletionModel by lazy { RdCompletionModel.create(lifetime, backend.protocol) }
    private var session: Session? = null
    private var completingItems = 0

    init {
        model.session.advise(lifetime) { bindSession(it) }
        project.messageBus.connect(this).subscribe(LookupManagerListener.TOPIC, object : LookupManagerListener {
            override fun activeLookupChanged(oldLookup: Lookup?, newLookup: Lookup?) {
                val s = session ?: return
                if (newLookup != null && newLookup.editor == s.editor && s.lifetime.isAlive)
                    newLookup.putUserData(CustomLookupHost.BACKEND_LOOKUP, true)
            }
        })
    }

    val hasSession: Boolean get() = session?.lifetime?.isAlive == true

    /**
     * The caret offset where the current session started; -1 without one.
     */
    val currentSessionOffset: Int get() = session?.takeIf { it.lifetime.isAlive }?.offset ?: -1

    /**
     * Open while an item is being completed; closing it ends that state.
     */
    val completeItemCookie: Closeable
        get() {
            completingItems++
            return Closeable { completingItems-- }
        }

    /**
     * Asks the backend for a session in the text control; the previous one ends.
     */
    fun startSession(textControlId: TextControlId, type: CompletionType, invocationCount: Int, isAutoPopup: Boolean) {
        logger.trace { "start session: $textControlId, $type, autopopup=$isAutoPopup" }
        val rdType = when (type) {
            CompletionType.BASIC -> RdCompletionType.Basic
            CompletionType.SMART -> RdCompletionType.Smart
            CompletionType.CLASS_NAME -> RdCompletionType.TypeName
        }
        model.session.set(RdCompletionSession(textControlId, rdType, isAutoPopup, invocationCount, backend.protocol.scheduler))
    }

    private fun bindSession(sessionModel: RdCompletionSession?) {
        val def = sessionLifetimes.next()
        if (sessionModel == null) {
            session = null
            def.terminate()
            return
        }
        val editor = FrontendTextControlHost.tryGetInstance(project)?.tryGetEditor(sessionModel.textControlId)
        val s = Session(sessionModel, def, editor, editor?.caretModel?.offset ?: -1)
        session = s
        def.onTermination { if (session === s) session = null }
        sessionModel.items.advise(def) { newItems ->
            val first = s.items.isEmpty()
            s.items.addAll(newItems)
            if (first && newItems.isNotEmpty()) showLookup(s)
        }
        sessionModel.completed.advise(def) { s.completed = it }
    }

    /**
     * The first items of a session show the lookup, unless one is shown in its editor already. In
     * unit-test mode an auto-popup session shows it only while a test turns the host's auto-popup on.
     */
    private fun showLookup(s: Session) {
        val editor = s.editor ?: return
        if (s.model.isAutoPopup && ApplicationManager.getApplication().isUnitTestMode &&
            !TestModeFlags.`is`(CompletionAutoPopupHandler.ourTestingAutopopup)) return
        ApplicationManager.getApplication().invokeLater {
            if (!s.lifetime.isAlive || editor.isDisposed || LookupManager.getActiveLookup(editor) != null) return@invokeLater
            val model = s.model
            val type = when (model.type) {
                RdCompletionType.Basic -> CompletionType.BASIC
                RdCompletionType.Smart -> CompletionType.SMART
                RdCompletionType.TypeName -> CompletionType.CLASS_NAME
            }
            CodeCompletionHandlerBase(type, !model.isAutoPopup, model.isAutoPopup, false).invokeCompletion(project, editor, model.invocationCount)
        }
    }

    /**
     * Passes the session's items from [index] on to [resultSet] (those [filter] accepts), waiting
     * for the backend while it has none to pass. True while more items may come.
     */
    fun consumeItems(resultSet: CompletionResultSet, lifetime: Lifetime, index: Ref<Int>, filter: (LookupElement) -> Boolean): Boolean {
        val s = session ?: return false
        val from = index.get() ?: 0
        (backend.protocol.scheduler as IRdDispatcher).pumpProtocolQueue {
            lifetime.isAlive && s.lifetime.isAlive && !s.completed && s.items.size <= from
        }
        if (!lifetime.isAlive || !s.lifetime.isAlive) return false
        val items = s.items.toList()
        for (i in from until items.size) {
            val element = PrioritizedLookupElement.withPriority(ProtocolLookupItem(backend, items[i], s.model.completeItem, s.lifetime), items[i].priority.toDouble())
            if (filter(element)) resultSet.addElement(element)
        }
        index.set(items.size)
        return !s.completed || s.items.size > items.size
    }

    fun onCurrentSessionTerminated(action: () -> Unit) {
        session?.lifetime?.onTermination(action)
    }

    /**
     * The backend inserts the item in the session's document, so the frontend's pending changes
     * must have reached it.
     */
    fun beforeCompletionItemInserted(backend: IdeBackend) {
        logger.trace { "before completion item inserted, session alive: $hasSession" }
        (backend.protocol.scheduler as IRdDispatcher).flush()
    }

    fun terminateCurrentCompletion(reason: String) {
        if (model.session.value == null) return
        logger.info("Terminating completion session: $reason")
        model.session.set(null)
    }

    /**
     * The text before [offset] that the completion replaces: the identifier chars before it.
     */
    fun getCompletionPrefix(offset: Int, document: Document, psiFile: PsiFile, sessionOffset: Int,
                            editor: Editor? = null, trustedLookupString: Boolean = false): String {
        val text = document.charsSequence
        var start = offset.coerceAtMost(text.length)
        while (start > 0 && Character.isJavaIdentifierPart(text[start - 1])) start--
        return text.subSequence(start, offset.coerceAtMost(text.length)).toString()
    }

    /**
     * The end of the identifier the caret is in.
     */
    fun getIdentifierEnd(caret: Caret, editor: Editor, psiFile: PsiFile): Int {
        val text = editor.document.charsSequence
        var end = caret.offset
        while (end < text.length && Character.isJavaIdentifierPart(text[end])) end++
        return end
    }

    override fun dispose() {
        lifetime.terminate()
    }
}
