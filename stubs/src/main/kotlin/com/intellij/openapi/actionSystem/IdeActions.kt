// Stand-in for the IDE host API's action ids: the ids the project names.
package com.intellij.openapi.actionSystem

object IdeActions {
  const val ACTION_EDITOR_TAB = "EditorTab"
  const val ACTION_EDITOR_INDENT_SELECTION = "EditorIndentSelection"
  const val ACTION_EDITOR_UNINDENT_SELECTION = "EditorUnindentSelection"
  const val ACTION_RENAME = "RenameElement"
}
