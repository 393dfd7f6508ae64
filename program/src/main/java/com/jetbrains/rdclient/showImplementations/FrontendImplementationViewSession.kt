/*
 * Presents backend implementation results as a platform Show Implementations session. Each value
 * that arrives in the model's implementations collection is wrapped and appended to a list the
 * viewer reads, until the session's lifetime ends.
 */
package com.jetbrains.rdclient.showImplementations

import com.intellij.codeInsight.hint.ImplementationViewElement
import com.intellij.codeInsight.hint.ImplementationViewSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.ImplementationElementModel
import com.jetbrains.rider.model.ImplementationViewSessionModel
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A Show Implementations session whose implementations come from the backend while [lifetime]
 * lives; disposing the session ends it.
 */
class FrontendImplementationViewSession(
    override val project: Project,
    val backend: IdeBackend,
    val model: ImplementationViewSessionModel,
    override val file: VirtualFile?,
    override val editor: Editor?,
    val lifetime: LifetimeDefinition
) : ImplementationViewSession {

    /**
     * Copy-on-write, so appends arriving from model events do not disturb an iteration the viewer
     * already has under way.
     */
    private val elements = CopyOnWriteArrayList<ImplementationViewElement>()

    override val implementationElements: List<ImplementationViewElement> get() = elements

    init {
        // Events without a new value, such as removals, add nothing, so elements are only ever
        // appended, never taken out.
        model.implementations.advise(lifetime) { event -> event.newValueOpt?.let { elements.add(FrontendImplementationViewElement(it)) } }
    }

    override fun dispose() {
        lifetime.terminate()
    }

    class FrontendImplementationViewElement(val model: ImplementationElementModel) : ImplementationViewElement() {
        override val presentableText: String get() = model.presentableText
    }
}
