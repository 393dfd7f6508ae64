package com.jetbrains.rdclient.idea

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.RdOpenSolution
import com.jetbrains.rider.model.RdSolutionDescription
import com.jetbrains.rider.model.RdVirtualSolution
import com.jetbrains.rider.model.Solution
import java.io.File

open class IdeaBackendHost(val project: Project) {
    /**
     * This initializer calls an open method during base construction, so overrides run before any
     * subclass fields are initialized.
     */
    val solution: Solution = Solution(RdOpenSolution(getSolutionDescriptionForIdeaProject(), false))
    var backendRegistered: Boolean = false
    lateinit var backend: IdeBackend

    companion object {

        fun getInstance(project: Project): IdeaBackendHost {
            return ServiceManager.getService(project, IdeaBackendHost::class.java)
        }

        fun getAnyInstance(): IdeaBackendHost? {
            // Uses the first open project only, and returns null when no project is open.
            val project = ProjectManager.getInstance().openProjects.firstOrNull()
            return project?.let { getInstance(it) }
        }
    }

    init {
        val solutions = IdeaBackendProcessHost.instance.solutionModel.solutions
        // incrementAndGet gives each host a fresh id, so solutions never overwrite each other.
        val solutionId = IdeaBackendProcessHost.instance.solutionIdFactory.incrementAndGet()
        solutions[solutionId] = solution
        // Closing the project takes its solution out of the backend's model.
        project.lifetime.onTermination { solutions.remove(solutionId) }
        // The extensions of the files under the project directory go to the backend where the IDE
        // knows no type.
        registerIdeaBackendExtensions(File(project.basePath!!).walk().filter { it.isFile && it.extension.isNotEmpty() }.map { it.extension }.toSet())
    }

    open fun getSolutionDescriptionForIdeaProject(): RdSolutionDescription {
        // Throws when the project has no base path.
        val ideaProjectPath = project.basePath!!
        return RdVirtualSolution(File(ideaProjectPath).name, ideaProjectPath, emptyList())
    }
}
