// Stand-in for the IDE host API: a gutter renderer that reacts to clicks; the host calls doAction
// when canDoAction allows it.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Editor;
import java.awt.event.MouseEvent;

public interface ActiveGutterRenderer extends LineMarkerRenderer {
  default String getTooltipText() { return null; }
  default boolean canDoAction(MouseEvent e) { return true; }
  void doAction(Editor editor, MouseEvent e);
}
