package com.jetbrains.rdclient.completion

import com.intellij.codeInsight.completion.CompletionType
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

/**
 * Per-language hooks deciding whether completion is rescheduled while typing or forbidden for an
 * editor and completion type.
 */
interface ICompletionSessionStrategy {
    /**
     * The extension is keyed by language, so each language can register its own strategy.
     */
    companion object {
        /**
         * Extension point name for all completion session strategies.
         *
         * @see [com.intellij.lang.LanguageExtension]
         */
        private const val EP_NAME = "com.intellij.completion.completionSessionStrategy"
        /**
         * @see [com.intellij.lang.LanguageExtension]
         */
        val extensions = LanguageExtension<ICompletionSessionStrategy>(EP_NAME)
    }

    /**
     * @param prefix    completion prefix;
     * @param psiFile   completion target file;
     * @param charAt    last typed char, if any;
     */
    fun shouldRescheduleCompletion(prefix: String, psiFile: PsiFile, charAt: Char?, offset: Int): Boolean?

    /**
     * @return `true` if completion shouldn't be allowed for given [editor]
     */
    fun shouldForbidCompletion(editor: Editor, type: CompletionType): Boolean
}
