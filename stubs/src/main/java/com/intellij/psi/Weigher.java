// Stand-in for the IDE host API's weigher: Java, so its raw Comparable fits any caller's type.
package com.intellij.psi;

public abstract class Weigher<T, Loc> {
  @SuppressWarnings("rawtypes")
  public abstract Comparable weigh(T element, Loc location);
}
