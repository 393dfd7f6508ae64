// Stand-in for the IDE host API's list.
package com.intellij.ui.components

import javax.swing.DefaultListModel
import javax.swing.JList
import javax.swing.ListModel

open class JBList<T>(model: ListModel<T>) : JList<T>(model) {
  constructor() : this(DefaultListModel<T>())

  companion object {
    @JvmStatic fun <T> createDefaultListModel(vararg items: T) = DefaultListModel<T>().apply { items.forEach(::addElement) }
  }
}
