/*
 * Shows panels from the model at the top of each opened text editor and keeps them in step with
 * the model's notificationPanels map. For each opened editor that has a matching text control
 * model, every map entry becomes an EditorNotificationPanel whose lifetime ends when the entry is
 * removed or the editor's view ends. A click on a link opens a settings dialog or fires the
 * model's clicked signal. Closing a panel removes both the UI component and the map entry.
 */
package com.jetbrains.rdclient.editors.notifications

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorNotificationPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.util.idea.LifetimedProjectComponent
import com.jetbrains.rider.model.NotificationPanelCallbackHyperlinkModel
import com.jetbrains.rider.model.NotificationPanelHyperlinkModel
import com.jetbrains.rider.model.NotificationPanelModel
import com.jetbrains.rider.model.NotificationPanelOpenSettingsHyperlinkModel
import com.jetbrains.rider.model.TextControlModel

open class NotificationPanelHost(project: Project) : LifetimedProjectComponent(project) {

  init {
    FrontendTextControlHost.getInstance(project).openedEditors.view(componentLifetime) { lifetime, (textControlId, editor) ->
      val firstDocumentSynchronizer = editor.document.getFirstDocumentSynchronizer(project)
      // Editors without a document synchronizer or without a text control for this id get no
      // panels, because the view just returns.
      val textControlModel = firstDocumentSynchronizer?.modelDocument?.textControls?.get(textControlId) ?: return@view

      textControlModel.notificationPanels.view(lifetime) { panelLifetime, id, panel ->
        createPanel(panelLifetime, editor, id, panel, textControlModel)
      }
    }
  }

  protected open fun createPanel(lifetime: Lifetime,
                                 editor: Editor,
                                 id: Int,
                                 notificationPanel: NotificationPanelModel,
                                 textControlModel: TextControlModel) {
    val textEditor = TextEditorProvider.getInstance().getTextEditor(editor)
    val panel = EditorNotificationPanelModelHolder(textEditor, textControlModel, id)
    panel.setText(notificationPanel.message)
    addHyperlinks(panel, notificationPanel.links)
    // When the panel lifetime ends, the component is taken off the editor. If the map entry still
    // exists, closePanel also removes it.
    lifetime.onTermination { closePanel(panel) }
    FileEditorManager.getInstance(project).addTopComponent(textEditor, panel)
  }

  protected open fun addHyperlinks(panel: EditorNotificationPanelModelHolder, links: Array<NotificationPanelHyperlinkModel>) {
    for (link in links) {
      // A link of any other model type is skipped and adds no label.
      when (link) {
        is NotificationPanelOpenSettingsHyperlinkModel -> {
          panel.createActionLabel(link.text) {
            ShowSettingsUtil.getInstance().showSettingsDialog(project, link.configurableId)
            if (link.closeAfterClick)
              closePanel(panel)
          }
        }
        is NotificationPanelCallbackHyperlinkModel -> {
          panel.createActionLabel(link.text) {
            link.clicked.fire()
            if (link.closeAfterClick)
              closePanel(panel)
          }
        }
      }
    }

  }

  protected open fun closePanel(editorNotificationPanelHolder: EditorNotificationPanelModelHolder) {
    FileEditorManager.getInstance(project).removeTopComponent(editorNotificationPanelHolder.editor, editorNotificationPanelHolder)
    val panels = editorNotificationPanelHolder.textControlModel.notificationPanels
    val modelId = editorNotificationPanelHolder.modelId
    // The check is needed because a click on a closeAfterClick link runs closePanel twice. The
    // first call removes the entry, which ends the panel lifetime. That triggers the onTermination
    // handler, which calls closePanel again when the entry is already gone.
    if (panels.containsKey(modelId))
      panels.remove(modelId)
  }

  /**
   * Keeps the editor, text control and map key with the UI panel so that closePanel can remove
   * both the component and its model entry.
   */
  protected class EditorNotificationPanelModelHolder(val editor: FileEditor, val textControlModel: TextControlModel, val modelId: Int) : EditorNotificationPanel()
}
