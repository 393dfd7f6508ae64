// Stand-in for the IDE host API's PSI visitor: only the members the project calls.
package com.intellij.psi;

public class PsiElementVisitor {
}
