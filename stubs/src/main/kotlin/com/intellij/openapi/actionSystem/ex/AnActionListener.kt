// Stand-in for the IDE host API's action listener (topic of the application message bus): told
// before an action runs and before a char is typed into an editor.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.util.messages.Topic

interface AnActionListener : java.util.EventListener {
  fun beforeEditorTyping(c: Char, dataContext: DataContext) {}

  companion object {
    @JvmField val TOPIC = Topic.create("action changes", AnActionListener::class.java)
  }
}
