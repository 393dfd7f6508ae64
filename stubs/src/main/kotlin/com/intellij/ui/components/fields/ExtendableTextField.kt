// Stand-in for the IDE host API's text field with extensions (icons inside the field that run an
// action when clicked); the field keeps its extensions.
package com.intellij.ui.components.fields

import javax.swing.Icon
import javax.swing.JTextField

interface ExtendableTextComponent {
  interface Extension {
    val actionOnClick: Runnable?

    companion object {
      @JvmStatic fun create(icon: Icon, tooltip: String?, action: Runnable): Extension = object : Extension {
        override val actionOnClick = action
      }
    }
  }

  fun addExtension(extension: Extension)
}

open class ExtendableTextField : JTextField(), ExtendableTextComponent {
  val extensions = ArrayList<ExtendableTextComponent.Extension>()
  override fun addExtension(extension: ExtendableTextComponent.Extension) { extensions += extension }
}
