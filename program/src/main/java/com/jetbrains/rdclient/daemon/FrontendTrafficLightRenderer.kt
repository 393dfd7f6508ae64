/*
 * Works out the status text of a file's traffic light from the file's backend daemon model.
 * Extensions handed to the renderer as a list are asked first. If they all return null, the
 * renderer's own rules choose a text from the daemon's progress state and then from its run state,
 * and the chosen text is traced.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.codeInsight.daemon.impl.TrafficLightRenderer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.rdclient.daemon.components.isWorkingGlobal
import com.jetbrains.rdclient.daemon.components.isWorkingLocal
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.BackendDaemonStateEnum
import com.jetbrains.rider.model.RdDaemonModel

/**
 * Lets other plug-ins tell the state of a file's backend daemon in their own words.
 */
interface FrontendTrafficLightRendererExtension {
  /**
   * Returning null leaves the choice to the next extension or to the renderer's defaults.
   */
  fun getStatusText(daemonModel: RdDaemonModel): String?

  companion object {
    val EP_NAME = ExtensionPointName.create<FrontendTrafficLightRendererExtension>("com.intellij.rdclient.trafficLightRendererExtension")
  }
}

/**
 * Shows the state of the file's backend daemon.
 */
class FrontendTrafficLightRenderer(
  project: Project,
  document: Document,
  val file: PsiFile,
  val backend: IdeBackend,
  val daemonModel: RdDaemonModel,
  private val extensions: List<FrontendTrafficLightRendererExtension>
) : TrafficLightRenderer(project, document) {

  override val statusText: String
    get() {
      // Extensions are asked in list order and the first non-null text wins, so later extensions
      // are not asked.
      extensions.firstNotNullOfOrNull { it.getStatusText(daemonModel) }?.let { return it }
      // Progress wins over run state: a model in local stages reads "Analyzing file..." even while
      // its state is RUNNING. Both flags test the same progress value, so at most one of them is
      // true.
      val text = when {
        daemonModel.isWorkingLocal -> "Analyzing file..."
        daemonModel.isWorkingGlobal -> "Analyzing solution..."
        else -> when (daemonModel.state.valueOrNull) {
          BackendDaemonStateEnum.RUNNING -> "Analyzing..."
          BackendDaemonStateEnum.FINISHED -> "Analysis finished"
          BackendDaemonStateEnum.OFF -> "Analysis is off"
          // No state value has arrived yet.
          null -> "Waiting for analysis"
        }
      }
      logger.trace("Status of ${file.virtualFile?.name}: $text")
      return text
    }

  companion object {
    private val logger = Logger.getInstance(FrontendTrafficLightRenderer::class.java)
  }
}
