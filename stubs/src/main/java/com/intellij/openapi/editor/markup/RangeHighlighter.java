// Stand-in for the IDE host API's range highlighters: only the members the project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import java.awt.Color;

public interface RangeHighlighter extends RangeMarker {
  int getLayer();
  HighlighterTargetArea getTargetArea();
  TextAttributesKey getTextAttributesKey();
  void setTextAttributesKey(TextAttributesKey key);
  TextAttributes getTextAttributes(EditorColorsScheme scheme);
  default TextAttributes getTextAttributes() { return getTextAttributes(null); }
  void setTextAttributes(TextAttributes attributes);
  Color getErrorStripeMarkColor(EditorColorsScheme scheme);
  default Color getErrorStripeMarkColor() { return getErrorStripeMarkColor(null); }
  void setErrorStripeMarkColor(Color color);
  Object getErrorStripeTooltip();
  void setErrorStripeTooltip(Object tooltip);
  GutterIconRenderer getGutterIconRenderer();
  void setGutterIconRenderer(GutterIconRenderer renderer);
  LineMarkerRenderer getLineMarkerRenderer();
  void setLineMarkerRenderer(LineMarkerRenderer renderer);
  Color getLineSeparatorColor();
  void setLineSeparatorColor(Color color);
  SeparatorPlacement getLineSeparatorPlacement();
  void setLineSeparatorPlacement(SeparatorPlacement placement);
  MarkupEditorFilter getEditorFilter();
  void setEditorFilter(MarkupEditorFilter filter);
  boolean isAfterEndOfLine();
  void setAfterEndOfLine(boolean value);
  boolean isGreedyToLeft();
  default boolean getGreedyToLeft() { return isGreedyToLeft(); }
  void setGreedyToLeft(boolean value);
  boolean isGreedyToRight();
  default boolean getGreedyToRight() { return isGreedyToRight(); }
  void setGreedyToRight(boolean value);
}
