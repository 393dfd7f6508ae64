/*
 * Prepares and prints the project view tree for tests. enableProjectView uses the test utility in
 * headless mode. Otherwise it shows the tool window and flushes the event queue until the view
 * switch callback fires, with a 20-second limit. dumpProjectViewPane switches to a pane, waits for
 * the tree, expands it and prints it. The default overload also removes the entries that contain
 * "data".
 */
package com.jetbrains.rdclient.testFramework.scriptingApi

import com.intellij.ide.IdeEventQueue
import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.impl.ProjectViewPane
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.testFramework.PlatformTestUtil
import com.intellij.testFramework.ProjectViewTestUtil
import com.intellij.util.getApplication
import com.jetbrains.rdclient.util.idea.TimeoutTracker
import com.jetbrains.rdclient.util.idea.pumpMessages
import java.time.Duration

fun enableProjectView(project: Project) {
    if (getApplication().isHeadlessEnvironment) {
        ProjectViewTestUtil.setupImpl(project, true)
        return
    }
    // Set from the view switch callback, which only runs when the event queue is flushed in the
    // loop below.
    var initialized = false
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(ToolWindowId.PROJECT_VIEW)
    toolWindow?.show {
        ProjectView.getInstance(project).changeViewCB(ProjectViewPane.ID, null).doWhenProcessed { initialized = true }
    }
    val tracker = TimeoutTracker(Duration.ofSeconds(20))
    while (!initialized) {
        // Throws once 20 seconds pass without the callback.
        tracker.throwIfExpired { "Can not show ProjectViewPane in ${tracker.timeout.seconds} sec" }
        IdeEventQueue.getInstance().flushQueue()
    }
}

fun dumpProjectViewPane(project: Project, withSelection: Boolean = true, additionalWait: Boolean = false): String {
    // Removes each run of non-+/- text that contains "data", with an optional leading + or -; (?s)
    // lets a match span line breaks.
    return dumpProjectViewPane(project, withSelection, ProjectViewPane.ID, additionalWait).replace("(?s)[+\\-]?[^\\-+]*data[^\\-+]*".toRegex(), "")
}

fun dumpProjectViewPane(project: Project, withSelection: Boolean, paneId: String, additionalWait: Boolean = false): String {
    IdeEventQueue.getInstance().flushQueue()
    val projectView = ProjectView.getInstance(project)
    projectView.changeView(paneId)
    val projectViewPane = projectView.getProjectViewPaneById(paneId)
    val tree = projectViewPane.tree
    // Waiting before and after expandAll lets tree loading, including children loaded by the
    // expansion, finish before printing.
    PlatformTestUtil.waitWhileBusy(tree)
    PlatformTestUtil.expandAll(tree)
    PlatformTestUtil.waitWhileBusy(tree)
    // Pumps events for another 5 seconds before printing.
    if (additionalWait) pumpMessages(Duration.ofSeconds(5))
    return PlatformTestUtil.print(tree, withSelection)
}
