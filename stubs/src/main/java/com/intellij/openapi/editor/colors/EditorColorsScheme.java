// Stand-in for the IDE host API's colour scheme: attributes by key, a key without its own (or
// marked as inherited) taking its fallback's; colours by key.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditorColorsScheme {
  /** Marks a key whose attributes are its fallback's. */
  protected static final TextAttributes INHERITED = new TextAttributes();

  private final String name;
  private final Color defaultBackground;
  private final Color defaultForeground;
  protected final Map<TextAttributesKey, TextAttributes> attributes = new ConcurrentHashMap<>();
  private final Map<String, Color> colors = new ConcurrentHashMap<>();

  public EditorColorsScheme(String name, Color defaultBackground, Color defaultForeground) {
    this.name = name;
    this.defaultBackground = defaultBackground;
    this.defaultForeground = defaultForeground;
  }

  public String getName() { return name; }
  public Color getDefaultBackground() { return defaultBackground; }
  public Color getDefaultForeground() { return defaultForeground; }

  public TextAttributes getAttributes(TextAttributesKey key) {
    if (key == null) return null;
    TextAttributes own = attributes.get(key);
    return own != null && own != INHERITED ? own : getAttributes(key.getFallbackAttributeKey());
  }

  public void setAttributes(TextAttributesKey key, TextAttributes value) { attributes.put(key, value); }
  public Color getColor(ColorKey key) { return colors.get(key.getExternalName()); }
  public void setColor(ColorKey key, Color color) { colors.put(key.getExternalName(), color); }
}
