// Stand-in for the IDE host API's separator in action groups.
package com.intellij.openapi.actionSystem;

public class Separator extends AnAction {
  public Separator() {}
  public Separator(String text) { super(text); }

  public static Separator create() { return new Separator(); }
  public static Separator create(String text) { return text == null ? new Separator() : new Separator(text); }
  @Override public void actionPerformed(AnActionEvent e) {}
}
