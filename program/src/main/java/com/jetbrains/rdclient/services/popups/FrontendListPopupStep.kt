/*
 * Adapts a backend popup menu model to the platform list popup. Title, icons, text and separators
 * are read from the model objects. A choice or a cancellation goes back through the interaction
 * model's signals, tagged with the popup identity so the backend can tell which popup answered.
 */
package com.jetbrains.rdclient.services.popups

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.openapi.ui.popup.PopupStep
import com.jetbrains.ide.model.popups.PopupInteractionModel
import com.jetbrains.ide.model.popups.RdPopupChoice
import com.jetbrains.ide.model.popups.RdPopupMenuModel
import com.jetbrains.rdclient.icons.FrontendIconHost
import javax.swing.Icon

/**
 * The step of a backend list popup. [items] is the list the popup shows (the host refills it);
 * a choice or a cancel is reported to the backend with the popup's [identity].
 */
class FrontendListPopupStep(
  val project: Project,
  val model: RdPopupMenuModel,
  private val items: MutableList<FrontendPopupItem>,
  val identity: Int,
  val interactionModel: PopupInteractionModel
) : ListPopupStep<FrontendPopupItem> {

  override fun getTitle(): String? = model.title

  override fun getValues(): MutableList<FrontendPopupItem> = items

  override fun isSelectable(value: FrontendPopupItem) = true

  /**
   * Icon models are converted through the project's icon host, and an item without an icon model
   * shows none.
   */
  override fun getIconFor(value: FrontendPopupItem): Icon? = value.model.icon?.let { FrontendIconHost.getInstance(project).toIdeaIcon(it) }

  override fun getTextFor(value: FrontendPopupItem): String = value.model.text

  override fun getSeparatorAbove(value: FrontendPopupItem): ListSeparator? = value.separator?.let { ListSeparator(it.text) }

  override fun getDefaultOptionIndex() = 0

  override fun hasSubstep(selectedValue: FrontendPopupItem) = false

  override fun onChosen(selectedValue: FrontendPopupItem, finalChoice: Boolean): PopupStep<*>? {
    // The index is looked up in the items list as it stands at the moment of choosing. Among equal
    // items, indexOf reports the first one's position.
    interactionModel.itemChosen.fire(RdPopupChoice(identity, items.indexOf(selectedValue)))
    // FINAL_CHOICE closes the popup, since no item has a substep.
    return PopupStep.FINAL_CHOICE
  }

  override fun canceled() {
    interactionModel.popupCancelled.fire(identity)
  }
}
