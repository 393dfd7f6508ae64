// Stand-in for the IDE host API: only the members the project calls.
package com.intellij.openapi.editor.markup;

public interface LineMarkerRendererEx extends LineMarkerRenderer {
  enum Position { LEFT, RIGHT, CUSTOM }

  Position getPosition();
}
