// Stand-in for the IDE host API's PSI element base: only the members the project calls.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;

public abstract class PsiElementBase implements PsiElement {
}
