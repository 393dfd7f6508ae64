// Stand-in for the IDE host API's navigatable: only the members the project calls.
package com.intellij.pom;

public interface Navigatable {
  default void navigate(boolean requestFocus) {}
  default boolean canNavigate() { return false; }
  default boolean canNavigateToSource() { return false; }
}
