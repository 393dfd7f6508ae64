// Stand-in for the IDE host API's ctrl-hover info of actions: only the members the project calls.
package com.intellij.codeInsight.navigation

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface CtrlMouseInfo

interface CtrlMouseAction {
  fun getCtrlMouseInfo(editor: Editor, file: PsiFile, offset: Int): CtrlMouseInfo?
}
