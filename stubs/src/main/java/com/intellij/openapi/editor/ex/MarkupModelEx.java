// Stand-in for the IDE host API's extended markup model: only the members the project calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.impl.event.MarkupModelListener;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.util.Processor;
import java.util.function.Consumer;

public interface MarkupModelEx extends MarkupModel {
  RangeHighlighterEx addRangeHighlighterAndChangeAttributes(TextAttributesKey key, int startOffset, int endOffset, int layer,
                                                            HighlighterTargetArea targetArea, boolean isPersistent,
                                                            Consumer<? super RangeHighlighterEx> changeAttributesAction);
  void changeAttributesInBatch(RangeHighlighterEx highlighter, Consumer<? super RangeHighlighterEx> changeAttributesAction);
  boolean processRangeHighlightersOverlappingWith(int start, int end, Processor<? super RangeHighlighterEx> processor);
  void addMarkupModelListener(Disposable parentDisposable, MarkupModelListener listener);
}
