/*
 * Runs a block with completion autopopup enabled for tests and with autopopup suggestions
 * selectable by typed characters, then restores the previous setting.
 */
package com.jetbrains.rdclient.testFramework

import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.codeInsight.editorActions.CompletionAutoPopupHandler
import com.intellij.testFramework.TestModeFlags

fun<T> withAutopopup(block: () -> T): T {
  val old = CodeInsightSettings.getInstance().SELECT_AUTOPOPUP_SUGGESTIONS_BY_CHARS
  CodeInsightSettings.getInstance().SELECT_AUTOPOPUP_SUGGESTIONS_BY_CHARS = true
  try {
    return TestModeFlags.runWithFlag(CompletionAutoPopupHandler.ourTestingAutopopup, true) {
      block()
    }
  }
  finally {
    CodeInsightSettings.getInstance().SELECT_AUTOPOPUP_SUGGESTIONS_BY_CHARS = old
  }
}
