// Stand-in for the IDE host API's navigation item: only the members the project calls.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;

public interface NavigationItem extends Navigatable {
  String getName();
  ItemPresentation getPresentation();
}
