/*
 * Exposes one target of a find-usages session as a platform usage target. It keeps only the
 * session and an index, and reads the target model from the session's target list on every access.
 * Validity comes from the model's isValid property and gates navigation. Navigation fires a signal
 * with the index on the session's targets. The search, highlight and update hooks do nothing, and
 * no files are reported.
 */
package com.jetbrains.rdclient.usages

import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.usages.UsageTarget
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rider.model.RdFindUsagesSession
import com.jetbrains.rider.model.RdUsageTarget
import com.jetbrains.rider.model.RdUsageTargetNavigationData
import javax.swing.Icon

class FrontendUsageTarget(
    val project: Project,
    val index: Int,
    val session: RdFindUsagesSession,
    val iconHost: FrontendIconHost
) : UsageTarget, ItemPresentation {

    /**
     * Read fresh on each access, so it follows changes to the list; the index must stay within the
     * list's bounds.
     */
    val target: RdUsageTarget
        get() = session.targets.items[index]

    override fun getPresentation(): ItemPresentation = this

    override fun update() {}
    override fun findUsages() {}
    override fun findUsagesInEditor(editor: FileEditor) {}
    override fun highlightUsages(file: PsiFile, editor: Editor, clearHighlights: Boolean) {}
    override fun getFiles(): Array<VirtualFile> = emptyArray()

    /**
     * True only when the model property currently holds true.
     */
    override fun isValid(): Boolean = target.isValid.hasTrueValue

    override fun isReadOnly() = true

    override fun getName() = target.name
    override fun getIcon(unused: Boolean): Icon? = target.icon?.let { iconHost.toIdeaIcon(it) }
    override fun getPresentableText(): String = target.name
    override fun getLocationString(): String? = null

    /**
     * Sends the index to the session instead of navigating locally, which keeps the target
     * resolved on the model side.
     */
    override fun navigate(requestFocus: Boolean) = session.targets.navigateTo.fire(createNavigationData(requestFocus))
    override fun canNavigate(): Boolean = isValid
    override fun canNavigateToSource(): Boolean = isValid

    /**
     * For example, index 2 with focus requested produces navigation data (2, true).
     */
    private fun createNavigationData(requestFocus: Boolean) = RdUsageTargetNavigationData(index, requestFocus)
}
