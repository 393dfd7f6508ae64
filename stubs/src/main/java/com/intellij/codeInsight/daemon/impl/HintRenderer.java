// Stand-in for the IDE host API's inline hint renderer: a text shown in the editor.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.markup.TextAttributes;

public class HintRenderer implements EditorCustomElementRenderer {
  private String myText;

  public HintRenderer(String text) { myText = text; }

  public String getText() { return myText; }
  public void setText(String text) { myText = text; }
  public TextAttributes getTextAttributes(Editor editor) { return null; }
  @Override public String toString() { return "HintRenderer(" + myText + ")"; }
}
