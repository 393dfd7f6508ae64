// Stand-in for the IDE host API's template expression (Java, so that Kotlin callers may read
// getLookupFocusDegree() as the property lookupFocusDegree): computes a template variable's value and lookup.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupFocusDegree;

public abstract class Expression {
  public abstract Result calculateResult(ExpressionContext context);

  public Result calculateQuickResult(ExpressionContext context) {
    return calculateResult(context);
  }

  public abstract LookupElement[] calculateLookupItems(ExpressionContext context);

  public LookupFocusDegree getLookupFocusDegree() {
    return LookupFocusDegree.FOCUSED;
  }
}
