package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.IDocumentRangeShifter
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Builds an IDocumentRangeShifter for a document in a project, bound to a lifetime chosen by the
 * caller.
 */
interface DocumentRangeShifterFactory {
    fun createRangeShifter(lifetime: Lifetime, document: Document, project: Project): IDocumentRangeShifter
}
