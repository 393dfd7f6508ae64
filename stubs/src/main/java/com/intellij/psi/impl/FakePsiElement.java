// Stand-in for the IDE host API's fake PSI element: an element outside any syntax tree, named and
// presented by itself.
package com.intellij.psi.impl;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import javax.swing.Icon;

public abstract class FakePsiElement extends PsiElementBase implements NavigationItem, ItemPresentation {
  @Override public Project getProject() { return getParent().getProject(); }
  @Override public String getName() { return null; }
  @Override public ItemPresentation getPresentation() { return this; }
  @Override public String getPresentableText() { return getName(); }
  @Override public Icon getIcon(boolean unused) { return null; }
}
