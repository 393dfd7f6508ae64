// Stand-in for the IDE host API's colour scheme attributes: a key's own attributes, else its
// fallback's (Java, so that callers see the attributes as the host's API gives them).
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SchemeAttributes {
  private final Map<TextAttributesKey, TextAttributes> attributes = new ConcurrentHashMap<>();

  public TextAttributes getAttributes(TextAttributesKey key) {
    if (key == null) return null;
    TextAttributes own = attributes.get(key);
    return own != null ? own : getAttributes(key.getFallbackAttributeKey());
  }

  public void setAttributes(TextAttributesKey key, TextAttributes value) { attributes.put(key, value); }
}
