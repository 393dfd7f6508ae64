// Stand-in for the IDE host API's factory.
package com.intellij.openapi.util;

public interface Factory<T> {
  T create();
}
