// Stand-in for the IDE host API's highlight info types: only the members the project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiElement;
import javax.swing.Icon;

/**
 * Unlike the IntelliJ Platform interface, this stub declares no predefined info types such as
 * ERROR or WARNING, only the severity constants.
 */
public interface HighlightInfoType {
  HighlightSeverity SYMBOL_TYPE_SEVERITY = new HighlightSeverity("SYMBOL_TYPE_SEVERITY", HighlightSeverity.INFORMATION.myVal + 3);
  HighlightSeverity INJECTED_FRAGMENT_SYNTAX_SEVERITY = new HighlightSeverity("INJECTED_FRAGMENT_SYNTAX", HighlightSeverity.INFORMATION.myVal + 2);
  HighlightSeverity INJECTED_FRAGMENT_SEVERITY = new HighlightSeverity("INJECTED_FRAGMENT_SEVERITY", HighlightSeverity.INFORMATION.myVal - 1);
  HighlightSeverity ELEMENT_UNDER_CARET_SEVERITY = new HighlightSeverity("ELEMENT_UNDER_CARET_SEVERITY", HighlightSeverity.ERROR.myVal + 1);
  HighlightSeverity HIGHLIGHTED_REFERENCE_SEVERITY = new HighlightSeverity("HIGHLIGHTED_REFERENCE_SEVERITY", HighlightSeverity.INFORMATION.myVal + 1);

  HighlightSeverity getSeverity(PsiElement psiElement);
  TextAttributesKey getAttributesKey();

  interface Iconable {
    Icon getIcon();
  }

  class HighlightInfoTypeImpl implements HighlightInfoType {
    private final HighlightSeverity severity;
    private final TextAttributesKey attributesKey;

    public HighlightInfoTypeImpl(HighlightSeverity severity, TextAttributesKey attributesKey) {
      this.severity = severity;
      this.attributesKey = attributesKey;
    }

    @Override public HighlightSeverity getSeverity(PsiElement psiElement) { return severity; }
    @Override public TextAttributesKey getAttributesKey() { return attributesKey; }
    @Override public String toString() { return "HighlightInfoTypeImpl[severity=" + severity + ", key=" + attributesKey + "]"; }
  }
}
