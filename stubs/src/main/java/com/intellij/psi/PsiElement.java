// Stand-in for the IDE host API's PSI element: only the members the project calls; this host
// builds no syntax tree, so an element has no text, children or parent of its own.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.pom.Navigatable;

public interface PsiElement extends Navigatable {
  Project getProject();
  default PsiFile getContainingFile() { return null; }
  default PsiElement getParent() { return null; }
  default PsiElement[] getChildren() { return new PsiElement[0]; }
  default TextRange getTextRange() { return null; }
  default int getStartOffsetInParent() { return 0; }
  default int getTextOffset() { return 0; }
  default int getTextLength() { return 0; }
  default String getText() { return null; }
  default char[] textToCharArray() { return new char[0]; }
  default boolean textContains(char c) { return false; }
  default PsiElement findElementAt(int offset) { return null; }
  default void acceptChildren(PsiElementVisitor visitor) {}
  default boolean isValid() { return true; }
  default boolean isWritable() { return false; }
  default Language getLanguage() { return Language.ANY; }
  default Object getNode() { return null; }
}
