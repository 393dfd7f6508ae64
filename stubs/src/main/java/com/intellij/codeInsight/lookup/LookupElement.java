// Stand-in for the IDE host API's lookup element: one item of the completion popup (Java, so that
// Kotlin reads getLookupString() as the property lookupString).
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.Collections;
import java.util.Set;

public abstract class LookupElement extends UserDataHolderBase {
  public abstract String getLookupString();

  public Set<String> getAllLookupStrings() { return Collections.singleton(getLookupString()); }

  public boolean isValid() { return true; }

  public void renderElement(LookupElementPresentation presentation) { presentation.setItemText(getLookupString()); }

  /** Called after the lookup string has replaced the prefix; nothing more by default. */
  public void handleInsert(InsertionContext context) {}

  @Override
  public String toString() { return getLookupString(); }
}
