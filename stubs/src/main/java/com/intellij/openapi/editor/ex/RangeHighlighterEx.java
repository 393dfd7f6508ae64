// Stand-in for the IDE host API's extended range highlighter: only the members the project calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.markup.RangeHighlighter;

public interface RangeHighlighterEx extends RangeHighlighter {
  boolean isVisibleIfFolded();
  void setVisibleIfFolded(boolean value);
  int getAffectedAreaStartOffset();
  int getAffectedAreaEndOffset();
}
