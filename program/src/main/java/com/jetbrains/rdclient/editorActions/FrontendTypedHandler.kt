/*
 * Decides how frontend typing interacts with the backend, per file and per typed character. It
 * answers whether the handler applies, which characters end completion, which characters need a
 * synchronous typing assist, and which typed actions wait for the backend. The defaults live in
 * the companion lists, subclasses can override any check, and INSTANCE is a shared default.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.rdclient.editors.getPsiFile

open class FrontendTypedHandler {
  @Deprecated(message = "use overload with psiFile instead")
  open fun isAvailable(editor: Editor, @Suppress("UNUSED_PARAMETER") offset: Int): Boolean {
    // The offset is ignored. The result is false without a PSI file and otherwise comes from the
    // file overload, which returns true unless overridden.
    val psiFile = editor.getPsiFile()
    return if (psiFile != null) {
      isAvailable(psiFile)
    } else {
      false
    }
  }

  open fun isAvailable(@Suppress("UNUSED_PARAMETER")  psiFile: PsiFile): Boolean {
    return true
  }

  @Deprecated("move to ICompletionSessionStrategy")
  open fun isCompletionTerminator(editor: Editor, typedChar: Char): Boolean {
    // A char ends completion if it is listed or can't be part of an identifier. For example, '.'
    // ends completion, while 'a', '7' and '_' do not.
    return defaultCompletionTerminators.contains(typedChar)
           || !typedChar.isJavaIdentifierPart()
  }

  /**
   * '$' and the brackets, quotes, slashes, ';', newline, tab and '=' need a synchronous assist.
   * Letters, digits, ' ', '.' and ',' do not, even though the last three end completion.
   */
  open fun isWritableTypingAssist(editor: Editor, typedChar: Char): Boolean {
    return defaultSyncTypingChars.contains(typedChar)
  }

  /**
   * With typing sessions off, every action is treated as synchronous. With them on, only tab,
   * indent selection and unindent selection are synchronous, so "EditorEnter" would return false.
   */
  open fun isBackendTypedActionSync(actionId: String) : Boolean {
    if (!TypingSessions.isEnabled()) return true
    return backendSyncTypedActions.contains(actionId)
  }

  companion object {
    private val defaultCompletionTerminators = listOf(
      '{', '}', '(', ')', '[',
      ']', '<', '>', '"', '\'',
      '/', '\\', ';', '\n', '\t',
      '=', ':', ' ', '.', ','
    )

    private val defaultSyncTypingChars = listOf(
      '{',
      '}',
      '$',
      '(',
      ')',
      '[',
      ']',
      '<',
      '>',
      '"',
      '\'',
      '/',
      '\\',
      ';',
      '\n',
      '\t',
      '=',
    )

    private val backendSyncTypedActions = setOf(
      IdeActions.ACTION_EDITOR_TAB,
      IdeActions.ACTION_EDITOR_INDENT_SELECTION,
      IdeActions.ACTION_EDITOR_UNINDENT_SELECTION,
    )

    val INSTANCE = FrontendTypedHandler()
  }
}
