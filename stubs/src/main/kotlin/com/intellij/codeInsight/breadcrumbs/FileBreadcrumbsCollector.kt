// Stand-in for the IDE host API's breadcrumbs collector extension.
package com.intellij.codeInsight.breadcrumbs

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.breadcrumbs.Crumb

/**
 * Abstract hooks for breadcrumbs: which files are handled, watching for changes, and computing
 * crumbs.
 */
abstract class FileBreadcrumbsCollector {
  abstract fun handlesFile(virtualFile: VirtualFile): Boolean
  abstract fun watchForChanges(file: VirtualFile, editor: Editor, disposable: Disposable, changesHandler: Runnable)
  abstract fun computeCrumbs(virtualFile: VirtualFile, document: Document, offset: Int, forcedShown: Boolean?): Iterable<Crumb>
}
