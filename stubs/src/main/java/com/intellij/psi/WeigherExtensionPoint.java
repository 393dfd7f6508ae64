// Stand-in for the IDE host API's weigher extension (extension point com.intellij.weigher): the
// weigher's key, id and class, made on first use.
package com.intellij.psi;

import com.intellij.openapi.components.ComponentManager;

public class WeigherExtensionPoint {
  public String key;
  public String id;
  public String implementationClass;
  private Weigher<?, ?> instance;

  @SuppressWarnings("rawtypes")
  public synchronized Weigher getInstance() {
    if (instance == null) {
      try {
        instance = (Weigher<?, ?>)ComponentManager.Companion.instantiate(Class.forName(implementationClass, true, WeigherExtensionPoint.class.getClassLoader()), null);
      }
      catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
    }
    return instance;
  }
}
