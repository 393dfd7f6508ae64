// Stand-in for the IDE host API's editor helpers: only the members the project calls.
package com.intellij.openapi.editor.ex.util

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl

object EditorUtil {
  @JvmStatic fun getSpaceWidth(fontType: Int, editor: Editor): Int = EditorImpl.CHAR_WIDTH
}
