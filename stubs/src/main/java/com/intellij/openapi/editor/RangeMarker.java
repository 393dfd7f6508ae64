// Stand-in for the IDE host API's range markers: only the members the project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

public interface RangeMarker extends Segment, UserDataHolder {
  Document getDocument();
  boolean isValid();
  void dispose();
  default TextRange getTextRange() { return new TextRange(getStartOffset(), getEndOffset()); }
}
