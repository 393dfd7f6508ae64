// Stand-in for the IDE host API's rename handlers: only the members the project calls.
package com.intellij.refactoring.rename

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

interface RenameHandler {
  fun isRenaming(dataContext: DataContext): Boolean
  fun invoke(project: Project, editor: Editor?, file: PsiFile?, dataContext: DataContext?)
  fun invoke(project: Project, elements: Array<PsiElement>, dataContext: DataContext?)
}
