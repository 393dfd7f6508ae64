/*
 * Finds the backend daemon model of a PSI file through the markup contributor registered for the
 * file's document, and keeps a list of daemon models that restart calls reach. A model joins the
 * list in createMarkupSuppressor and leaves it when the given lifetime ends. The setter does
 * nothing for files without a document or contributor, and the getter reads FORCE_HIGHLIGHTING for
 * them.
 */
package com.jetbrains.rdclient.daemon.components

import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rdclient.daemon.DaemonKind
import com.jetbrains.rdclient.daemon.FrontendDaemon
import com.jetbrains.rdclient.daemon.FrontendMarkupSuppressor
import com.jetbrains.rdclient.daemon.util.fromModel
import com.jetbrains.rdclient.daemon.util.toModel
import com.jetbrains.rider.model.RdDaemonModel

/**
 * The project's frontend daemon: its calls reach the backend daemons of the open documents.
 */
class FrontendDaemonHost(private val project: Project) : FrontendDaemon {
  /**
   * Holds one entry per createMarkupSuppressor call, so the same model can be listed twice and
   * then gets each restart twice.
   */
  private val daemons = arrayListOf<RdDaemonModel>()

  private fun daemonOf(psiFile: PsiFile): RdDaemonModel? {
    val document = psiFile.virtualFile?.let { FileDocumentManager.getInstance().getDocument(it) } ?: return null
    return FrontendMarkupHost.getMarkupContributor(project, document)?.markupAdapter?.daemonModel
  }

  override fun setHighlightingSetting(psiFile: PsiFile, setting: FileHighlightingSetting) {
    daemonOf(psiFile)?.highlightingSettings?.set(setting.toModel())
  }

  override fun getHighlightingSetting(psiFile: PsiFile): FileHighlightingSetting =
    daemonOf(psiFile)?.highlightingSettings?.valueOrNull?.fromModel() ?: FileHighlightingSetting.FORCE_HIGHLIGHTING

  override fun restart(daemon: DaemonKind) {
    // A copy is iterated, so a lifetime that ends during a fire and removes its model from the
    // list does not disturb the loop. The kind's name, LOCAL or GLOBAL, is what gets sent.
    daemons.toList().forEach { it.restart.fire(daemon.name) }
  }

  override fun createMarkupSuppressor(lifetime: Lifetime, daemonModel: RdDaemonModel): FrontendMarkupSuppressor {
    daemons.add(daemonModel)
    lifetime.onTermination { daemons.remove(daemonModel) }
    // Each call returns a new suppressor, which holds no reference to the model.
    return FrontendMarkupSuppressor()
  }

  companion object {
    fun getInstance(project: Project): FrontendDaemonHost = project.getService(FrontendDaemonHost::class.java)
  }
}
