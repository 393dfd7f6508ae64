// Stand-in for the IDE host API's word selection: the word of identifier characters at an offset.
package com.intellij.codeInsight.editorActions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.TextRange

object SelectWordUtil {
  @JvmField val JAVA_IDENTIFIER_PART_CONDITION = Condition<Char> { Character.isJavaIdentifierPart(it) }

  @JvmStatic fun getWordOrLexemeSelectionRange(editor: Editor, offset: Int, isWordPart: Condition<Char>): TextRange? {
    val text = editor.document.charsSequence
    var start = offset.coerceAtMost(text.length)
    var end = start
    while (start > 0 && isWordPart.value(text[start - 1])) start--
    while (end < text.length && isWordPart.value(text[end])) end++
    return if (start < end) TextRange(start, end) else null
  }
}
