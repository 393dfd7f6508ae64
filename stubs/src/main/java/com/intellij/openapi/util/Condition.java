// Stand-in for the IDE host API's condition: declared in Java, so its argument may be null.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Condition<T> {
  boolean value(T t);
}
