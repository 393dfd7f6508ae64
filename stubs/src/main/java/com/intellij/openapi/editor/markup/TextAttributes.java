// Stand-in for the IDE host API's text attributes: only the members the project calls.
package com.intellij.openapi.editor.markup;

import java.awt.Color;
import java.util.Objects;

public class TextAttributes {
  /** Attributes that hide a highlighter's own ones. */
  public static final TextAttributes ERASE_MARKER = new TextAttributes();

  private Color foregroundColor;
  private Color backgroundColor;
  private Color effectColor;
  private Color errorStripeColor;
  private EffectType effectType;
  private int fontType;

  public TextAttributes() {}

  public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor, EffectType effectType, int fontType) {
    this.foregroundColor = foregroundColor;
    this.backgroundColor = backgroundColor;
    this.effectColor = effectColor;
    this.effectType = effectType;
    this.fontType = fontType;
  }

  public Color getForegroundColor() { return foregroundColor; }
  public void setForegroundColor(Color color) { foregroundColor = color; }
  public Color getBackgroundColor() { return backgroundColor; }
  public void setBackgroundColor(Color color) { backgroundColor = color; }
  public Color getEffectColor() { return effectColor; }
  public void setEffectColor(Color color) { effectColor = color; }
  public Color getErrorStripeColor() { return errorStripeColor; }
  public void setErrorStripeColor(Color color) { errorStripeColor = color; }
  public EffectType getEffectType() { return effectType; }
  public void setEffectType(EffectType type) { effectType = type; }
  public int getFontType() { return fontType; }
  public void setFontType(int type) { fontType = type; }

  @Override public boolean equals(Object o) {
    // ERASE_MARKER equals only itself here; in IntelliJ it is a plain empty TextAttributes that
    // equals any other empty one, so code there tells it apart by identity.
    if (this == ERASE_MARKER || o == ERASE_MARKER) return this == o;
    if (!(o instanceof TextAttributes)) return false;
    TextAttributes a = (TextAttributes)o;
    return Objects.equals(foregroundColor, a.foregroundColor) && Objects.equals(backgroundColor, a.backgroundColor) &&
           Objects.equals(effectColor, a.effectColor) && Objects.equals(errorStripeColor, a.errorStripeColor) &&
           effectType == a.effectType && fontType == a.fontType;
  }

  @Override public int hashCode() { return Objects.hash(foregroundColor, backgroundColor, effectColor, effectType, fontType); }
  @Override public String toString() { return "TextAttributes[fg=" + foregroundColor + ", bg=" + backgroundColor + ", effect=" + effectType + "]"; }
}
