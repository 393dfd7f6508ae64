// Stand-in for the IDE host API's hints: the hint manager, the container info hint, declaration
// ranges and the Show Implementations sessions.
package com.intellij.codeInsight.hint

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile

class HintManager {
  fun hideAllHints() {}

  companion object {
    private val instance = HintManager()
    @JvmStatic fun getInstance() = instance
  }
}

object ShowContainerInfoHandler {
  /** This host shows no container info hints. */
  @JvmStatic fun getProcessedHint(editor: Editor): Any? = null
}

interface DeclarationRangeHandler<T> {
  fun getDeclarationRange(container: T): TextRange?
}

abstract class ImplementationViewElement {
  abstract val presentableText: String
}

interface ImplementationViewSession : Disposable {
  val project: Project
  val implementationElements: List<ImplementationViewElement>
  val file: VirtualFile?
  val editor: Editor?
}

/** The host shows the session of the first factory that makes one. */
interface ImplementationViewSessionFactory {
  fun createSession(dataContext: DataContext, project: Project, isSearchDeep: Boolean, alwaysIncludeSelf: Boolean): ImplementationViewSession?
  fun createSessionForLookupElement(project: Project, editor: Editor?, file: VirtualFile?, lookupItemObject: Any?,
                                    isSearchDeep: Boolean, alwaysIncludeSelf: Boolean): ImplementationViewSession?

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<ImplementationViewSessionFactory>("com.intellij.implementationViewSessionFactory")
  }
}
