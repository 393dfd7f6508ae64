// Stand-in for the IDE host API's text segment.
package com.intellij.openapi.util;

public interface Segment {
  int getStartOffset();
  int getEndOffset();
}
