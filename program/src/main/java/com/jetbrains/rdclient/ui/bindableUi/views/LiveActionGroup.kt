/*
 * Keeps an action group whose children stay only while their lifetime lasts, and signals each
 * addition and removal through updated.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination

internal class LiveActionGroup : DefaultActionGroup() {
  val updated = RdProperty(Any())

  fun add(lifetime: Lifetime, action: AnAction) {
    add(action)
    lifetime.onTermination {
      remove(action)
      // A new Any() never equals the previous value, so every assignment counts as a change.
      updated.value = Any()
    }
    updated.value = Any()
  }

  fun addSeparator(lifetime: Lifetime) {
    add(lifetime, Separator.create())
  }

  fun addAll(lifetime: Lifetime, actionGroup: ActionGroup) {
    // Every child of the given group joins with the same lifetime.
    actionGroup.getChildren(null).forEach {
      add(lifetime, it)
    }
  }
}
