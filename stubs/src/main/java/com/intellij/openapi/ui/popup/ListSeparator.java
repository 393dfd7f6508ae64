// Stand-in for the IDE host API's list popup separator.
package com.intellij.openapi.ui.popup;

public class ListSeparator {
  private final String text;

  public ListSeparator(String text) { this.text = text; }
  public ListSeparator() { this(""); }
  public String getText() { return text; }
}
