// Stand-in for the IDE host API's usages: what the usage view asks a usage.
package com.intellij.usages;

import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.pom.Navigatable;

public interface Usage extends Navigatable {
  UsagePresentation getPresentation();
  boolean isValid();
  boolean isReadOnly();
  FileEditorLocation getLocation();
  void selectInEditor();
  void highlightInEditor();
}
