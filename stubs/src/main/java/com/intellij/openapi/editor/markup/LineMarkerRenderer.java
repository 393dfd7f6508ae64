// Stand-in for the IDE host API's line marker renderers: only the members the project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Editor;
import java.awt.Graphics;
import java.awt.Rectangle;

public interface LineMarkerRenderer {
  void paint(Editor editor, Graphics g, Rectangle r);
}
