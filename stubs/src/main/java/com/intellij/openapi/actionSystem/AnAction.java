// Stand-in for the IDE host API's actions: only the members the project calls.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {
  private final Presentation templatePresentation = new Presentation();
  private boolean enabledInModalContext;
  private boolean inInjectedContext;

  public AnAction() {}
  public AnAction(String text) { templatePresentation.setText(text); }
  public AnAction(Icon icon) { templatePresentation.setIcon(icon); }
  public AnAction(String text, String description, Icon icon) { templatePresentation.setText(text); templatePresentation.setIcon(icon); }

  public final Presentation getTemplatePresentation() { return templatePresentation; }
  public void update(AnActionEvent e) {}
  public abstract void actionPerformed(AnActionEvent e);

  /** Binds the shortcuts to this action in the component until the disposable is disposed. */
  public void registerCustomShortcutSet(ShortcutSet shortcutSet, javax.swing.JComponent component, com.intellij.openapi.Disposable parent) {}

  /** The host calls this instead of update right before actionPerformed. */
  public void beforeActionPerformedUpdate(AnActionEvent e) { update(e); }
  public boolean isDumbAware() { return this instanceof com.intellij.openapi.project.DumbAware; }
  public boolean startInTransaction() { return false; }
  /** Whether a toolbar shows the action's text as well as its icon. */
  public boolean displayTextInToolbar() { return false; }
  public boolean isEnabledInModalContext() { return enabledInModalContext; }
  public void setEnabledInModalContext(boolean value) { enabledInModalContext = value; }
  public boolean isInInjectedContext() { return inInjectedContext; }
  public void setInjectedContext(boolean worksInInjected) { inInjectedContext = worksInInjected; }
}
