// Stand-in for the IDE host API's list popup step (Java, so that its values are a plain list).
package com.intellij.openapi.ui.popup;

import java.util.List;
import javax.swing.Icon;

public interface ListPopupStep<T> extends PopupStep<T> {
  List<T> getValues();
  boolean isSelectable(T value);
  Icon getIconFor(T value);
  String getTextFor(T value);
  ListSeparator getSeparatorAbove(T value);
  int getDefaultOptionIndex();
}
