// Stand-in for the IDE host API's editor action handlers: execute and isEnabled lead to doExecute
// and isEnabledForCaret.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

public abstract class EditorActionHandler {
  /** With no caret given, the editor's current one decides. */
  public final boolean isEnabled(Editor editor, Caret caret, DataContext dataContext) {
    return isEnabledForCaret(editor, caret == null ? editor.getCaretModel().getCurrentCaret() : caret, dataContext);
  }

  public boolean isEnabledForCaret(Editor editor, Caret caret, DataContext dataContext) { return true; }

  public final void execute(Editor editor, Caret contextCaret, DataContext dataContext) {
    doExecute(editor, contextCaret, dataContext);
  }

  protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {}

  /** The undo group of the handler's command; by default one of its own. */
  public DocCommandGroupId getCommandGroupId(Editor editor) { return DocCommandGroupId.noneGroupId(editor.getDocument()); }
}
