// Stand-in for the IDE host's editor actions that the program's `editorActionHandler` extensions
// wrap, each with a plain local handler (typing keys, word selection, line moves, code block jumps,
// Escape, Copy/Cut into the clipboard, choosing the lookup's item with a char, Complete Statement),
// and for the host's installing of those extensions: each handler is made with the previous one.
package com.intellij.openapi.actionSystem.impl

import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.ide.CopyPasteManager
import java.awt.datatransfer.StringSelection

/** Replaces the caret's selection (or inserts at the caret) with [text]. */
private fun type(caret: Caret, text: String) {
  val start = if (caret.hasSelection()) caret.selectionStart else caret.offset
  caret.editor.document.replaceString(start, if (caret.hasSelection()) caret.selectionEnd else start, text)
  caret.removeSelection()
  caret.moveToOffset(start + text.length)
}

private fun isWordChar(c: Char) = Character.isJavaIdentifierPart(c)

/** Moves the caret to the nearest [brace] before (or after) it, selecting from the caret when [select]. */
private fun jumpTo(caret: Caret, brace: Char, forward: Boolean, select: Boolean) {
  val text = caret.editor.document.charsSequence
  val from = caret.offset
  // Finds the nearest brace character and counts no nesting, unlike the IDE, which jumps to the
  // enclosing block's brace.
  val target = if (forward) (from until text.length).firstOrNull { text[it] == brace }?.plus(1) else (from - 1 downTo 0).firstOrNull { text[it] == brace }
  target ?: return
  caret.moveToOffset(target)
  if (select) caret.setSelection(minOf(from, target), maxOf(from, target))
}

/** Swaps the caret's line with the one [shift] lines away. */
private fun moveLine(caret: Caret, shift: Int) {
  val document = caret.editor.document
  val line = caret.logicalPosition.line
  val other = line + shift
  if (other < 0 || other >= document.lineCount - 1) return
  val (first, second) = minOf(line, other) to maxOf(line, other)
  val start = document.getLineStartOffset(first)
  val firstText = document.getText(com.intellij.openapi.util.TextRange(start, document.getLineStartOffset(second)))
  val secondText = document.getText(com.intellij.openapi.util.TextRange(document.getLineStartOffset(second), document.getLineStartOffset(second + 1)))
  val column = caret.offset - document.getLineStartOffset(line)
  document.replaceString(start, start + firstText.length + secondText.length, secondText + firstText)
  caret.moveToOffset(document.getLineStartOffset(other) + column)
}

private fun copy(editor: Editor): Boolean {
  // With no selection nothing is copied and Cut does nothing, while the IDE by default copies or
  // cuts the caret's whole line.
  val text = editor.selectionModel.selectedText ?: return false
  CopyPasteManager.getInstance().setContents(StringSelection(text))
  return true
}

private fun chooseLookupItem(text: String, completionChar: Char) =
  HostEditorAction(text, { LookupManager.getActiveLookup(it) != null }) { editor, _ -> (LookupManager.getActiveLookup(editor) as? LookupImpl)?.finishLookup(completionChar) }

private val always: (Editor) -> Boolean = { true }

/**
 * Each handler here is a plain text edit. Enter adds a bare newline and Tab a tab character, with
 * no indent. Complete Statement only appends a semicolon at the line end, and the move actions
 * swap whole lines. The IDE's handlers for these actions are language-aware.
 */
internal fun hostEditorActions(): Map<String, AnAction> = mapOf(
  "EditorEnter" to HostEditorAction("Enter") { _, caret -> type(caret, "\n") },
  "EditorTab" to HostEditorAction("Tab") { _, caret -> type(caret, "\t") },
  "EditorUnindentSelection" to HostEditorAction("Unindent Selection") { editor, caret ->
    val start = editor.document.getLineStartOffset(caret.logicalPosition.line)
    if (editor.document.charsSequence.getOrNull(start) == '\t') editor.document.deleteString(start, start + 1)
  },
  "EditorSelectWord" to HostEditorAction("Select Word at Caret", always) { editor, caret ->
    val text = editor.document.charsSequence
    var start = caret.offset
    var end = caret.offset
    while (start > 0 && isWordChar(text[start - 1])) start--
    while (end < text.length && isWordChar(text[end])) end++
    caret.setSelection(start, end)
  },
  "EditorUnSelectWord" to HostEditorAction("Unselect Word at Caret", always) { _, caret -> caret.removeSelection() },
  "EditorStartNewLineBefore" to HostEditorAction("Start New Line Before Current") { editor, caret ->
    val start = editor.document.getLineStartOffset(caret.logicalPosition.line)
    editor.document.insertString(start, "\n")
    caret.moveToOffset(start)
  },
  "MoveStatementUp" to HostEditorAction("Move Statement Up") { _, caret -> moveLine(caret, -1) },
  "MoveStatementDown" to HostEditorAction("Move Statement Down") { _, caret -> moveLine(caret, 1) },
  "EditorCodeBlockStart" to HostEditorAction("Move Caret to Code Block Start", always) { _, caret -> jumpTo(caret, '{', false, false) },
  "EditorCodeBlockEnd" to HostEditorAction("Move Caret to Code Block End", always) { _, caret -> jumpTo(caret, '}', true, false) },
  "EditorCodeBlockStartWithSelection" to HostEditorAction("Move Caret to Code Block Start with Selection", always) { _, caret -> jumpTo(caret, '{', false, true) },
  "EditorCodeBlockEndWithSelection" to HostEditorAction("Move Caret to Code Block End with Selection", always) { _, caret -> jumpTo(caret, '}', true, true) },
  "EditorEscape" to HostEditorAction("Escape", always) { _, caret -> caret.removeSelection() },
  "EditorCopy" to HostEditorAction("Copy", always) { editor, _ -> copy(editor) },
  "EditorCut" to HostEditorAction("Cut") { editor, caret -> if (copy(editor)) type(caret, "") },
  "EditorChooseLookupItem" to chooseLookupItem("Choose Lookup Item", '\n'),
  "EditorChooseLookupItemReplace" to chooseLookupItem("Choose Lookup Item Replace", '\t'),
  "EditorChooseLookupItemCompleteStatement" to chooseLookupItem("Choose Lookup Item and Invoke Complete Statement", '\r'),
  "EditorCompleteStatement" to HostEditorAction("Complete Current Statement") { editor, caret ->
    val end = editor.document.getLineEndOffset(caret.logicalPosition.line)
    editor.document.insertString(end, ";")
    caret.moveToOffset(end + 1)
  }
)

/** Sets the handler of each `editorActionHandler` extension on its action, made with the action's previous handler. */
internal fun installEditorActionHandlers(descriptor: PluginDescriptor) {
  for (e in descriptor.extensions.filter { it.epName == "com.intellij.editorActionHandler" }) {
    val action = ActionManager.getInstance().getAction(e.attributes.getValue("action")) as EditorAction
    val cls = Class.forName(e.attributes.getValue("implementationClass"), true, action.javaClass.classLoader)
    // Only a constructor taking the previous handler is tried, and handlers are chained in
    // descriptor order.
    action.setupHandler(cls.getConstructor(EditorActionHandler::class.java).newInstance(action.handler) as EditorActionHandler)
  }
}
