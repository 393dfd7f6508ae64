// Stand-in for the IDE host API's filtering list model: a list model whose items can be replaced.
package com.intellij.ui.speedSearch

import javax.swing.DefaultListModel

class NameFilteringListModel<T>(items: List<T>) : DefaultListModel<T>() {
  init { addAll(items) }
  fun replaceAll(items: List<T>) { clear(); addAll(items) }
}
