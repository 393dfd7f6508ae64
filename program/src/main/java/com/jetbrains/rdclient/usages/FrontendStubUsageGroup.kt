/*
 * A usage-tree group with fixed text and icon, optionally tied to a VirtualFile directory. When a
 * file is given, validity, file status, navigation and data lookups go through it. Without one,
 * the group counts as valid and cannot navigate. Equality, hashing and ordering use only the text,
 * so it also compares equal to a FrontendUsageGroup with the same text.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FileStatus
import com.intellij.openapi.vcs.FileStatusManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.usages.UsageGroup
import com.intellij.usages.UsageView
import com.intellij.usages.impl.rules.UsageGroupBase
import javax.swing.Icon

class FrontendStubUsageGroup(val text: String,
                             val icon: Icon?,
                             val project: Project,
                             val virtualFile: VirtualFile? = null) : UsageGroupBase(0), DataProvider {

    override fun getText(view: UsageView?) = text

    override fun getIcon(isOpen: Boolean) = icon

    /**
     * Null when there is no file or the file is no longer valid.
     */
    override fun getFileStatus(): FileStatus? = if (isValid()) virtualFile?.let { FileStatusManager.getInstance(project).getStatus(it) } else null

    /**
     * A group without a file is always treated as valid.
     */
    override fun isValid() = virtualFile?.isValid() ?: true

    /**
     * Null for a missing or invalid file, or when no directory is found for it.
     */
    private fun getPsiDir(): PsiDirectory? =
            if (virtualFile?.isValid() == true) PsiManager.getInstance(project).findDirectory(virtualFile) else null

    override fun navigate(focus: Boolean) {
        getPsiDir()?.navigate(focus)
    }

    override fun canNavigate() = getPsiDir()?.canNavigate() == true

    override fun getData(dataId: String): Any? = when {
        CommonDataKeys.VIRTUAL_FILE.`is`(dataId) -> virtualFile
        CommonDataKeys.PSI_ELEMENT.`is`(dataId) -> getPsiDir()
        // Returns itself, since its navigate delegates to the directory.
        CommonDataKeys.NAVIGATABLE.`is`(dataId) -> this
        else -> null
    }

    /**
     * Groups of other kinds get -1, so this group sorts before them.
     */
    override fun compareTo(other: UsageGroup): Int = when (other) {
        is FrontendUsageGroup -> text.compareTo(other.text)
        is FrontendStubUsageGroup -> text.compareTo(other.text)
        else -> -1
    }

    /**
     * Hashes the text only, matching equals.
     */
    override fun hashCode(): Int = text.hashCode()

    override fun equals(other: Any?): Boolean = when (other) {
        is FrontendUsageGroup -> text == other.text
        is FrontendStubUsageGroup -> text == other.text
        else -> false
    }
}
