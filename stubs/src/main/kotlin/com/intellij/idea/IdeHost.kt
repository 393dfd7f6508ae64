// Stand-in for the IDE host program's lifecycle: reads the plug-in descriptor, starts the
// application (application components eagerly, services lazily), opens projects (project
// components eagerly, in descriptor order) and closes them (disposing in reverse). Every step runs
// on the Swing event thread, the host's UI thread.
package com.intellij.idea

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.application.Application
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.impl.LaterInvocator
import com.intellij.openapi.components.ProjectComponent
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.refactoring.rename.RenameHandlerRegistry
import org.apache.log4j.ConsoleAppender
import org.apache.log4j.Level
import org.apache.log4j.PatternLayout
import java.awt.AWTEvent
import java.awt.Dialog
import java.awt.Toolkit
import java.awt.event.WindowEvent
import java.io.File
import java.net.URL
import javax.swing.SwingUtilities

object IdeHost {
  lateinit var descriptor: PluginDescriptor
    private set
  private var modalWindowsTracked = false
  /** The host's own application services; the descriptor's may replace them. */
  private val hostServices = listOf(ActionManager::class.java to com.intellij.openapi.actionSystem.impl.ActionManagerImpl::class.java,
                                    RenameHandlerRegistry::class.java to RenameHandlerRegistry::class.java)
    .map { (api, impl) -> PluginDescriptor.ComponentDecl(api.name, impl.name) }

  fun start(descriptorUrl: URL, unitTestMode: Boolean = false): Application = onEdt {
    val root = org.apache.log4j.Logger.getRootLogger()
    if (!root.allAppenders.hasMoreElements()) {
      root.addAppender(ConsoleAppender(PatternLayout("%-5p [%c] %m%n"), ConsoleAppender.SYSTEM_ERR))
      root.level = Level.WARN
    }
    if (!modalWindowsTracked) {
      // A modal dialog that opens enters the host's modality; it leaves it when disposed.
      Toolkit.getDefaultToolkit().addAWTEventListener({ e ->
        val dialog = e.source as? Dialog
        if (dialog != null && dialog.isModal) when (e.id) {
          WindowEvent.WINDOW_OPENED -> LaterInvocator.enterModal(dialog)
          WindowEvent.WINDOW_CLOSED -> LaterInvocator.leaveModal(dialog)
        }
      }, AWTEvent.WINDOW_EVENT_MASK)
      modalWindowsTracked = true
    }
    descriptor = PluginDescriptor(descriptorUrl)
    val app = Application()
    app.isUnitTestMode = unitTestMode
    ApplicationManager.setApplication(app)
    app.register(hostServices + descriptor.applicationServices, descriptor.applicationComponents)
    app.extensionArea.load(descriptor, projectArea = false)
    descriptor.extensions.filter { it.epName == "com.intellij.registryKey" }
      .forEach { Registry.setValue(it.attributes.getValue("key"), it.attributes["defaultValue"].toBoolean()) }
    app.createComponents()
    for (action in descriptor.actions.filter { it.epName == "action" }) {
      val instance = ComponentManager.instantiate(Class.forName(action.attributes.getValue("class"), true, javaClass.classLoader), null)
      ActionManager.getInstance().registerAction(action.attributes.getValue("id"), instance as AnAction)
    }
    com.intellij.openapi.actionSystem.impl.installEditorActionHandlers(descriptor)
    ExtensionPointName.create<ActionConfigurationCustomizer>("com.intellij.actionConfigurationCustomizer").extensionList
      .forEach { it.customize(ActionManager.getInstance()) }
    app
  }

  fun openProject(dir: File): Project = onEdt {
    val project = Project(dir.absolutePath, dir.name)
    project.register(descriptor.projectServices, descriptor.projectComponents)
    project.extensionArea.load(descriptor, projectArea = true)
    ProjectManager.getInstance().projects.add(project)
    project.createComponents()
    project.components.filterIsInstance<ProjectComponent>().forEach { it.projectOpened() }
    project
  }

  fun closeProject(project: Project) = onEdt {
    project.components.filterIsInstance<ProjectComponent>().asReversed().forEach { it.projectClosed() }
    ProjectManager.getInstance().projects.remove(project)
    Disposer.dispose(project)
  }

  fun exit() = onEdt {
    ProjectManager.getInstance().openProjects.forEach { closeProject(it) }
    Disposer.dispose(ApplicationManager.getApplication())
  }

  /** Runs [action] on the UI thread and returns its result, rethrowing what it throws. */
  fun <T> onEdt(action: () -> T): T {
    if (SwingUtilities.isEventDispatchThread()) return action()
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(action) }
    return result!!.getOrThrow()
  }

  /** Lets the UI thread run what is queued so far (invokeLater runnables included). */
  fun dispatchPendingEvents() {
    repeat(3) { SwingUtilities.invokeAndWait {} }
  }
}
