// Stand-in for the IDE host API's highlight info: only the members the project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.ex.RangeHighlighterEx;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;

public class HighlightInfo {
  public final TextAttributes forcedTextAttributes;
  public final TextAttributesKey forcedTextAttributesKey;
  public final HighlightInfoType type;
  public final int startOffset;
  public final int endOffset;
  private final String myDescription;
  private final String myToolTip;
  private final HighlightSeverity mySeverity;
  private final boolean afterEndOfLine;
  private final GutterIconRenderer gutterIconRenderer;
  private RangeHighlighterEx highlighter;

  /**
   * Unlike the IntelliJ Platform class, this stub drops needsUpdateOnTyping,
   * isFileLevelAnnotation, navigationShift, problemGroup, inspectionToolId and group instead of
   * keeping them.
   */
  public HighlightInfo(TextAttributes forcedTextAttributes, TextAttributesKey forcedTextAttributesKey, HighlightInfoType type,
                       int startOffset, int endOffset, String escapedDescription, String escapedToolTip, HighlightSeverity severity,
                       boolean afterEndOfLine, Boolean needsUpdateOnTyping, boolean isFileLevelAnnotation, int navigationShift,
                       Object problemGroup, String inspectionToolId, GutterIconRenderer gutterIconRenderer, int group) {
    this.forcedTextAttributes = forcedTextAttributes;
    this.forcedTextAttributesKey = forcedTextAttributesKey;
    this.type = type;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.myDescription = escapedDescription;
    this.myToolTip = escapedToolTip;
    this.mySeverity = severity;
    this.afterEndOfLine = afterEndOfLine;
    this.gutterIconRenderer = gutterIconRenderer;
  }

  public String getDescription() { return myDescription; }
  public String getToolTip() { return myToolTip; }
  public HighlightSeverity getSeverity() { return mySeverity; }
  public boolean isAfterEndOfLine() { return afterEndOfLine; }
  public GutterIconRenderer getGutterIconRenderer() { return gutterIconRenderer; }
  public RangeHighlighterEx getHighlighter() { return highlighter; }
  public void setHighlighter(RangeHighlighterEx highlighter) { this.highlighter = highlighter; }
  public int getActualStartOffset() { return highlighter != null && highlighter.isValid() ? highlighter.getStartOffset() : startOffset; }
  public int getActualEndOffset() { return highlighter != null && highlighter.isValid() ? highlighter.getEndOffset() : endOffset; }

  public static HighlightInfo fromRangeHighlighter(RangeHighlighter highlighter) {
    Object tooltip = highlighter.getErrorStripeTooltip();
    return tooltip instanceof HighlightInfo ? (HighlightInfo)tooltip : null;
  }
}
