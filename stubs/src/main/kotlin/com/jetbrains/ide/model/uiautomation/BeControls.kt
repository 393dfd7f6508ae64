// Stand-in for the protocol's backend UI controls (uiautomation Be* models): plain classes shaped by
// their callers; properties, signals and lists are the reactive framework's.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.ide.model.popups.ProtoViewModel
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rider.model.RichTextModel

enum class ControlVisibility { Visible, Hidden, Collapsed }

abstract class BeControl : ProtoViewModel() {
  val enabled: IProperty<Boolean> = Property(true)
  val tooltip: IProperty<String?> = Property(null)
  val visible: IProperty<ControlVisibility> = Property(ControlVisibility.Visible)
}

class BeUserAction {
  val click = Signal<Unit>()
}

class BeEmptyText(val text: RichTextModel, val actions: List<BeUserAction>?, val secondaryText: RichTextModel? = null,
                  val secondaryActions: List<BeUserAction>? = null)
