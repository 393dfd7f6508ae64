/*
 * Adds each opened project to the backend process's shared solution model as a virtual solution,
 * and routes file extensions the IDE cannot type to the backend file type. Construction stores the
 * solution under a fresh id, removes it when the project lifetime ends, then scans the project
 * directory for extensions. registerIdeaBackendExtensions works in two phases. Inside a write
 * action it associates extensions with IdeaBackendFileType and fires the change notifications. It
 * then registers completion, documentation, parameter info and structure view extensions for each
 * resulting language, once per file type per application.
 */
package com.jetbrains.rdclient.idea

import com.intellij.codeInsight.completion.CompletionContributorEP
import com.intellij.lang.LanguageExtensionPoint
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.extensions.Extensions
import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.openapi.fileTypes.impl.AbstractFileType
import com.intellij.openapi.fileTypes.impl.FileTypeManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rdclient.completion.ProtocolCompletionContributor
import com.jetbrains.rdclient.fileStructure.ProtocolPsiStructureViewFactory
import com.jetbrains.rdclient.parameterInfo.FrontendParameterInfoHandler
import com.jetbrains.rdclient.quickDoc.FrontendDocumentationProvider
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.RdOpenSolution
import com.jetbrains.rider.model.RdSolutionDescription
import com.jetbrains.rider.model.RdVirtualSolution
import com.jetbrains.rider.model.Solution
import java.io.File
import java.util.WeakHashMap
import kotlin.reflect.KClass

open class IdeaBackendHost(val project: Project) {
    /**
     * Built while the object is being constructed by calling the open description method, so a
     * subclass override runs before that subclass's own properties are initialised.
     */
    val solution: Solution = Solution(RdOpenSolution(getSolutionDescriptionForIdeaProject(), false))
    var backendRegistered: Boolean = false
    lateinit var backend: IdeBackend

    companion object {

        /**
         * Resolves the host as a project-level service, so the host must be declared as one.
         */
        fun getInstance(project: Project): IdeaBackendHost {
            return ServiceManager.getService(project, IdeaBackendHost::class.java)
        }

        /**
         * Takes the first open project, so when several projects are open the result depends on
         * their order; returns null when none is open.
         */
        fun getAnyInstance(): IdeaBackendHost? {
            val project = ProjectManager.getInstance().openProjects.firstOrNull()
            return project?.let { getInstance(it) }
        }
    }

    init {
        val solutions = IdeaBackendProcessHost.instance.solutionModel.solutions
        // The counter belongs to the process host and is shared by every project, so each solution
        // gets its own key in the map.
        val solutionId = IdeaBackendProcessHost.instance.solutionIdFactory.incrementAndGet()
        solutions[solutionId] = solution
        // Closing the project takes its solution out of the backend's model.
        project.lifetime.onTermination { solutions.remove(solutionId) }
        // The extensions of the files under the project directory go to the backend where the IDE
        // knows no type.
        registerIdeaBackendExtensions(File(project.basePath!!).walk().filter { it.isFile && it.extension.isNotEmpty() }.map { it.extension }.toSet())
    }

    /**
     * Names the virtual solution after the project directory, so /work/demo gives demo, with the
     * full path and no projects; a null basePath throws.
     */
    open fun getSolutionDescriptionForIdeaProject(): RdSolutionDescription {
        val ideaProjectPath = project.basePath!!
        return RdVirtualSolution(File(ideaProjectPath).name, ideaProjectPath, emptyList())
    }
}

/**
 * Records file types whose language already got extensions, so repeated calls never register
 * duplicates; per application, whose root area holds the extensions.
 */
private val registeredByApplication = WeakHashMap<Application, MutableSet<FileType>>()
/**
 * Fetches the current application's set and creates an empty one on first use; weak keys let an
 * application's entry go once nothing else holds that application.
 */
private val fileTypesWithExtensionsRegistered get() = registeredByApplication.getOrPut(ApplicationManager.getApplication()) { mutableSetOf() }

/**
 * Extensions may come with or without a leading dot. Without force, only extensions typed as
 * unknown or abstract are taken over. With force, every extension not already on
 * IdeaBackendFileType is taken over.
 */
fun registerIdeaBackendExtensions(associatedExtensions: Collection<String>, force: Boolean = false) {

    // Both ".kt" and "kt" become "kt".
    val exts = associatedExtensions.map { it.removePrefix(".")}

    val fileTypeManager = FileTypeManager.getInstance() as FileTypeManagerImpl
    runWriteAction {
        var anyChanges = false
        for (ext in exts) {
            val fileType = fileTypeManager.getFileTypeByExtension(ext)
            if (fileType is UnknownFileType || fileType is AbstractFileType || (force && fileType !is IdeaBackendFileType)) {
                // The before-change event fires only ahead of the first association, and the
                // after-change event fires only if something changed, so listeners get one paired
                // notification per call.
                if (!anyChanges) {
                    fileTypeManager.fireBeforeFileTypesChanged()
                }
                // The final false is passed through to the file type manager's associate call
                // unchanged.
                fileTypeManager.associate(IdeaBackendFileType, ExtensionFileNameMatcher(ext), false)
                anyChanges = true
            }
        }
        if (anyChanges) {
            fileTypeManager.fireFileTypesChanged()
        }
    }

    // Types are read again after association, so extensions that were just taken over now yield
    // IdeaBackendFileType; several extensions sharing one type collapse to a single entry.
    val fileTypes = exts.map { fileTypeManager.getFileTypeByExtension(it) }.distinct()
    for (fileType in fileTypes) {
        if (!fileTypesWithExtensionsRegistered.contains(fileType)) {
            fileTypesWithExtensionsRegistered.add(fileType)
            // An extension that stays mapped to a non-language type, e.g. one left alone without
            // force, has no language to register for.
            (fileType as? LanguageFileType)?.let { registerExtensions(it.language.id) }
        }
    }
}

/**
 * Adds the language's handlers to the application root area; the set check in the caller keeps
 * this to one call per file type.
 */
private fun registerExtensions(languageId: String) {

    val rootArea = Extensions.getRootArea()
    // Completion uses its own bean, CompletionContributorEP, filled with the contributor's class
    // name and the extension point's plugin descriptor.
    val contributorEp = rootArea.getExtensionPoint<Any>("com.intellij.completion.contributor")
    contributorEp.registerExtension(CompletionContributorEP(languageId, ProtocolCompletionContributor::class.qualifiedName!!, contributorEp.pluginDescriptor))

    registerLanguageExtension(languageId, "com.intellij.lang.documentationProvider", FrontendDocumentationProvider::class)
    registerLanguageExtension(languageId, "com.intellij.codeInsight.parameterInfo", FrontendParameterInfoHandler::class)
    registerLanguageExtension(languageId, "com.intellij.lang.psiStructureViewFactory", ProtocolPsiStructureViewFactory::class)

}

/**
 * Registers implClass by its qualified name for languageId; a class with no qualified name, such
 * as an anonymous one, throws on the !!.
 */
private fun <T : Any> registerLanguageExtension(languageId: String, epName: String, implClass: KClass<out T>) {
    val ep = Extensions.getRootArea().getExtensionPoint<Any>(epName)
    ep.registerExtension(LanguageExtensionPoint(languageId, implClass.qualifiedName!!, ep.pluginDescriptor))
}
