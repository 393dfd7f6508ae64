/*
 * Hooks into lookup activation so that, when backend completion is enabled for the lookup's
 * editor, the lookup gets extra behaviour tied to its lifetime. A nested lifetime of the lookup
 * scopes a document listener and a lookup listener, which vanish highlighters in newly edited text
 * and at the caret on autopopup. When the backend has a typed handler at the caret, each prefix
 * append is wrapped in a typing-session cookie, or an active session is force-closed if there are
 * multiple edit points. A termination callback on the current completion session may then hide a
 * lookup that ended up empty.
 */
package com.jetbrains.rdclient.completion

import com.intellij.codeInsight.completion.impl.CompletionServiceImpl
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupEvent
import com.intellij.codeInsight.lookup.LookupListener
import com.intellij.codeInsight.lookup.LookupManagerListener
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.codeInsight.lookup.impl.PrefixChangeListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdclient.daemon.util.vanishHighlighters
import com.jetbrains.rdclient.editorActions.TypingSessions
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.hasMultipleEditPoints
import com.jetbrains.rdclient.util.idea.getLanguage

open class FrontendLookupListener(val project: Project) : LookupManagerListener {
    companion object {
        val logger = Logger.getInstance(FrontendLookupListener::class.java)
    }

    private val logger = Logger.getInstance(FrontendLookupListener::class.java)

    override fun activeLookupChanged(oldLookup: Lookup?, newLookup: Lookup?) {
        // A null new lookup means no lookup is active, so nothing is set up.
        val lookup = newLookup as LookupImpl? ?: return
        val editor = lookup.editor
        val backend = IdeBackend.getInstance(project)

        if (backend.isCompletionEnabled(editor)) {
            handleBackendLookupShown(lookup, backend)
        }
    }

    protected open fun handleBackendLookupShown(lookup: LookupImpl, backend: IdeBackend) {
        logger.trace("handle backend lookup shown...")
        val editor = lookup.editor
        val document = editor.document
        // The lifetime ends with the lookup's disposal, so everything registered through it stops
        // together with the lookup.
        val lifetimeDef = lookup.defineNestedLifetime()
        val lifetime = lifetimeDef.lifetime

        if (lifetime.isAlive) {
            document.addDocumentListener(object : DocumentListener {
                override fun beforeDocumentChange(event: DocumentEvent) {}

                override fun documentChanged(event: DocumentEvent) {
                    if (lifetime.isAlive) {
                        // Covers only inserted text: typing two chars at offset 10 gives 10..12,
                        // while a pure deletion gives an empty range at that offset.
                        val range = TextRange.from(event.offset, event.newLength)
                        vanishHighlighters(lifetime, range, editor)
                    }
                }
            }, lifetime.createNestedDisposable())

            lookup.addLookupListener(object : LookupListener {
                override fun lookupShown(event: LookupEvent) {
                    logger.trace("lookup shown")

                    val indicator = CompletionServiceImpl.getCurrentCompletionProgressIndicator()
                    // Explicitly invoked completion is skipped; only autopopup clears
                    // highlighters, using an empty range at the caret.
                    if (indicator?.isAutopopupCompletion == true) {
                        val offset = editor.caretModel.offset
                        val range = TextRange.from(offset, 0)
                        vanishHighlighters(lifetime, range, editor)
                    }
                }
            })
        }

        // Checked once, with the caret offset at the moment the lookup is handled.
        if (backend.getTypedHandler(editor, editor.caretModel.offset) != null && TypingSessions.isEnabled) {
            val typingSessions = TypingSessions.getInstance(project)
            // With several edit points no per-char tracking is installed, and any open typing
            // session is closed instead.
            if (editor.hasMultipleEditPoints()) {
                if (typingSessions.hasActiveSession()) {
                    logger.error("There are multiple edit points, but typing session doesn't support this mode.")
                    typingSessions.forceCloseActiveSession("multiple edit points is not supported")
                }
            } else {
                lookup.addPrefixChangeListener(object : PrefixChangeListener {
                    // Holds the cookie between beforeAppend and afterAppend, and afterAppend
                    // expects a matching beforeAppend to have set it. Registering it with the
                    // lookup disposes it if the lookup goes away in between.
                    private var tracker: Disposable? = null

                    override fun beforeAppend(c: Char) {
                        tracker = typingSessions.typeCharCookie(c, editor, project)
                        Disposer.register(lookup, tracker!!)
                    }

                    override fun afterAppend(c: Char) {
                        val t = tracker
                        tracker = null
                        Disposer.dispose(t!!)
                    }
                }, lookup)
            }
        }

        // Without a language, no termination hook is added.
        val language = editor.getLanguage() ?: return
        val autopopupTrustsBackend = backend.getAutoPopupBackendSupportPolicy(language) == AutoPopupBackendSupportPolicy.TRUST_BACKEND;

        val completionHost = FrontendCompletionHost.getInstance(project)
        // Only a session present now gets the hook; items and edit points are read when it
        // terminates, not here.
        if (completionHost.hasSession)
            completionHost.onCurrentSessionTerminated {
                val canHideLookup = lookup.items.isEmpty() && autopopupTrustsBackend && !editor.hasMultipleEditPoints()
                if (canHideLookup) {
                    logger.trace("hiding lookup due to session termination")
                    lookup.hideLookup(false)
                }
            }
    }
}
