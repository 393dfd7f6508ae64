// Stand-in for the IDE host API's popup step: what a popup asks its step.
package com.intellij.openapi.ui.popup;

public interface PopupStep<T> {
  PopupStep FINAL_CHOICE = null;

  String getTitle();
  PopupStep<?> onChosen(T selectedValue, boolean finalChoice);
  boolean hasSubstep(T selectedValue);
  void canceled();
}
