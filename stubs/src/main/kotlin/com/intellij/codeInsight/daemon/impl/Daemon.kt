// Stand-in for the IDE host API's daemon hooks: severities from the severitiesProvider extensions,
// traffic-light renderers from the trafficLightRendererContributor extensions, and the error
// stripe, whose repaints are counted for tests.
package com.intellij.codeInsight.daemon.impl

import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.awt.Color

abstract class SeveritiesProvider {
  abstract fun getSeveritiesHighlightInfoTypes(): List<HighlightInfoType>
  open fun getTrafficRendererColor(textAttributes: TextAttributes): Color? = textAttributes.errorStripeColor
  open fun isGotoBySeverityEnabled(minSeverity: HighlightSeverity) = true

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<SeveritiesProvider>("com.intellij.severitiesProvider")
  }
}

class SeverityRegistrar {
  private val standard = listOf(HighlightSeverity.INFORMATION, HighlightSeverity.GENERIC_SERVER_ERROR_OR_WARNING,
                                HighlightSeverity.WEAK_WARNING, HighlightSeverity.WARNING, HighlightSeverity.ERROR)

  /** The standard severities and those the providers add, by name. */
  fun getSeverity(name: String): HighlightSeverity? =
    (standard + SeveritiesProvider.EP_NAME.extensionList.flatMap { p -> p.getSeveritiesHighlightInfoTypes().map { it.getSeverity(null) } })
      .firstOrNull { it.name == name }

  companion object {
    private val instance = SeverityRegistrar()
    /**
     * Ignores the project and gives one shared registrar, whereas the host keeps a registrar per
     * project.
     */
    @JvmStatic fun getSeverityRegistrar(project: Project?) = instance
  }
}

/** Shows the highlighting state of a file in the editor's corner. */
open class TrafficLightRenderer(val project: Project?, val document: Document) : Disposable {
  open val statusText: String get() = ""
  override fun dispose() {}
}

interface TrafficLightRendererContributor {
  fun createRenderer(editor: Editor, file: PsiFile?): TrafficLightRenderer?

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<TrafficLightRendererContributor>("com.intellij.trafficLightRendererContributor")
  }
}

class ErrorStripeUpdateManager {
  val repaintedEditors = java.util.concurrent.CopyOnWriteArrayList<Editor>()

  /**
   * Only records the editor, where the host repaints its error stripe panel.
   */
  fun repaintErrorStripePanel(editor: Editor) { repaintedEditors.add(editor) }

  companion object {
    private val instances = java.util.WeakHashMap<Project, ErrorStripeUpdateManager>()
    @JvmStatic fun getInstance(project: Project) = synchronized(instances) { instances.getOrPut(project) { ErrorStripeUpdateManager() } }
  }
}
