// Stand-in for the IDE host API's usage info: a usage of a PSI element.
package com.intellij.usageView

import com.intellij.psi.PsiElement

class UsageInfo(val element: PsiElement?)
