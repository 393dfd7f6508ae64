/*
 * Creates a DocumentRangeShifter from the first document synchronizer found for the document in
 * the given project.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.IDocumentRangeShifter
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.document.FrontendDocumentSynchronizer
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer

class FrontendDocumentRangeShifterFactory : DocumentRangeShifterFactory {
    override fun createRangeShifter(lifetime: Lifetime, document: Document, project: Project): IDocumentRangeShifter {
        // The cast throws ClassCastException for any other synchronizer type, and
        // DocumentRangeShifter also asserts that the synchronizer is on the master side.
        return DocumentRangeShifter(lifetime, document.getFirstDocumentSynchronizer(project) as FrontendDocumentSynchronizer)
    }
}
