// Stand-in for the IDE host API's editor actions: an action that runs a replaceable handler on the
// context's editor.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;

public abstract class EditorAction extends AnAction {
  private EditorActionHandler handler;

  protected EditorAction(EditorActionHandler defaultHandler) { handler = defaultHandler; }

  public final EditorActionHandler getHandler() { return handler; }

  /** Returns the handler it replaces. */
  public final EditorActionHandler setupHandler(EditorActionHandler newHandler) {
    EditorActionHandler old = handler;
    handler = newHandler;
    return old;
  }

  @Override
  public void update(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    e.getPresentation().setEnabled(editor != null && handler.isEnabled(editor, e.getData(CommonDataKeys.CARET), e.getDataContext()));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor != null) handler.execute(editor, e.getData(CommonDataKeys.CARET), e.getDataContext());
  }
}
