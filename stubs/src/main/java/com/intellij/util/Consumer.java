// Stand-in for the IDE host API's consumer.
package com.intellij.util;

public interface Consumer<T> {
  void consume(T t);
}
