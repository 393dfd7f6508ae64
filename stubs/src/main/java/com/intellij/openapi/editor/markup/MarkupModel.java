// Stand-in for the IDE host API's markup models: only the members the project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.UserDataHolder;

public interface MarkupModel extends UserDataHolder {
  Document getDocument();
  RangeHighlighter[] getAllHighlighters();
  RangeHighlighter addRangeHighlighter(TextAttributesKey key, int startOffset, int endOffset, int layer, HighlighterTargetArea targetArea);
  /** A highlighter with its own attributes rather than a key's. */
  default RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes, HighlighterTargetArea targetArea) {
    RangeHighlighter highlighter = addRangeHighlighter((TextAttributesKey) null, startOffset, endOffset, layer, targetArea);
    highlighter.setTextAttributes(textAttributes);
    return highlighter;
  }
  void removeHighlighter(RangeHighlighter highlighter);
  void removeAllHighlighters();
}
