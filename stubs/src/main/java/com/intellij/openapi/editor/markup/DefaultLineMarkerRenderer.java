// Stand-in for the IDE host API's default line marker renderer: a coloured bar in the gutter.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import java.awt.Graphics;
import java.awt.Rectangle;

public class DefaultLineMarkerRenderer implements LineMarkerRendererEx {
  private final TextAttributesKey key;
  private final int thickness;
  private final int depth;
  private final Position position;

  public DefaultLineMarkerRenderer(TextAttributesKey key, int thickness) { this(key, thickness, 0, Position.RIGHT); }

  public DefaultLineMarkerRenderer(TextAttributesKey key, int thickness, int depth, Position position) {
    this.key = key;
    this.thickness = thickness;
    this.depth = depth;
    this.position = position;
  }

  public TextAttributesKey getTextAttributesKey() { return key; }
  public int getThickness() { return thickness; }
  @Override public Position getPosition() { return position; }
  /**
   * Paints nothing; IntelliJ's renderer fills a bar of the given thickness in the colour that its
   * key resolves to.
   */
  @Override public void paint(Editor editor, Graphics g, Rectangle r) {}
}
