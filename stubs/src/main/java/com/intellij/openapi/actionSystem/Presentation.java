// Stand-in for the IDE host API's action presentation: only the members the project calls.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public class Presentation {
  private String text;
  private String description;
  private Icon icon;
  private boolean enabled = true;
  private boolean visible = true;

  public String getText() { return text; }
  public void setText(String text) { this.text = text; }
  /**
   * Keeps only the plain text and calls the supplier at once; IntelliJ's Presentation also keeps
   * the mnemonic that getMnemonic returns.
   */
  public void setTextWithMnemonic(java.util.function.Supplier<com.intellij.openapi.util.text.TextWithMnemonic> supplier) { text = supplier.get().getText(); }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
  public Icon getIcon() { return icon; }
  public void setIcon(Icon icon) { this.icon = icon; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }

  public void copyFrom(Presentation p) {
    text = p.text; description = p.description; icon = p.icon; enabled = p.enabled; visible = p.visible;
  }

  public Presentation copy() {
    Presentation p = new Presentation();
    p.text = text; p.description = description; p.icon = icon; p.enabled = enabled; p.visible = visible;
    return p;
  }
}
