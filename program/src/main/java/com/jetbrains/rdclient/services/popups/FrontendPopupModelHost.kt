/*
 * Shows backend-described popup menus as IntelliJ list popups and keeps them in step with the
 * backend model. At construction it subscribes to the backend popup collection and passes each
 * entry, with its own lifetime, to showPopup, which turns the items into FrontendPopupItem rows
 * and rebuilds them when the items change. It also keeps an anchor map that components register
 * into and subclasses take from once. When the IDEA alt-enter menu is used, it clears the
 * alt-enter popup model on UI context changes or on new markup in the focused editor.
 */
package com.jetbrains.rdclient.services.popups

import com.intellij.ide.DataManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.popup.list.ListPopupModel
import com.jetbrains.ide.model.popups.PopupInteractionModel
import com.jetbrains.ide.model.popups.RdPopupMenuModel
import com.jetbrains.ide.model.popups.RdPopupMenuModelItem
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.editors.component1
import com.jetbrains.rdclient.editors.component2
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.services.UiContextManager
import com.jetbrains.rdclient.util.idea.LifetimedProjectComponent
import com.jetbrains.rider.model.altEnterModel
import com.jetbrains.rdclient.daemon.FrontendMarkupAdapterListener
import com.jetbrains.rdclient.daemon.components.markupContributor
import com.intellij.openapi.editor.ex.RangeHighlighterEx

import java.util.HashMap

import javax.swing.JComponent
import javax.swing.SwingConstants

open class FrontendPopupModelHost(project: Project) : LifetimedProjectComponent(project) {

  /**
   * Registering a different component under an existing key logs an error but still replaces it;
   * registering the same component again is silent.
   */
  fun registerAnchorComponent(key: String, anchor: JComponent) {
    logger.trace("registerAnchorComponent {$key}, anchor {$anchor}@{${anchor.hashCode()}}")
    idToAnchor[key]?.let{
      if (it != anchor)
        logger.error("idToAnchor: already contains component: $key and it differs from the passed one")
    }
    idToAnchor[key] = anchor
  }

  /**
   * Each anchor can be taken only once: a hit removes it from the map, and a miss logs an error
   * and returns null.
   */
  protected fun tryTakeAnchorComponent(key: String): JComponent? {
    val result = idToAnchor[key]
    logger.trace("tryTakeAnchorComponent {$key}, anchor {$result}@{${result?.hashCode()}}")
    result?.let {
      idToAnchor.remove(key)
    } ?: run {
      logger.error("idToAnchor: failed to find component by key: $key")
    }
    return result
  }

  protected open fun showPopup(identity: Int, lifetime: Lifetime, rdPopupModel: RdPopupMenuModel, interactionModel: PopupInteractionModel){
    //creating popup step and sub-steps
    val popupItems = mutableListOf<FrontendPopupItem>()

    // If the items property has no value yet, the popup starts empty and is filled later by the
    // subscription below.
    rdPopupModel.items.valueOrNull?.value?.let{ groupItemsWithSeparators(it, popupItems) }

    val popupStep = FrontendListPopupStep(project, rdPopupModel, popupItems, identity, interactionModel)
    val popup = JBPopupFactory.getInstance().createListPopup(popupStep) as ListPopupImpl

    // rebuild the list and refit the popup whenever the items change
    rdPopupModel.items.advise(lifetime){ menuItems ->
      val items = menuItems.value
      val step = popup.listStep
      // The list is cleared and refilled in place because the popup's step holds this list;
      // syncModel then updates the Swing list model to match it.
      step.values.clear()
      groupItemsWithSeparators(items, step.values as MutableList<FrontendPopupItem>)

      (popup.list.model as ListPopupModel<*>).syncModel()

      val content = popup.content
      // Clearing the fixed preferred size lets the layout compute a fresh size for the new items.
      // That size is then fixed again and applied, and the popup is moved back onto the screen if
      // it now runs past the edge.
      content.preferredSize = null
      val newSize = content.preferredSize
      content.preferredSize = newSize

      popup.setSize(newSize)

      popup.moveToFitScreen()

    }

    rdPopupModel.footer?.let{popup.setAdText(it, SwingConstants.LEFT)}
    val dataManager = DataManager.getInstance()
    // The popup is placed only after the focused data context has resolved asynchronously.
    dataManager.dataContextFromFocusAsync.onProcessed { dataContext -> popup.showInBestPositionFor(dataContext) }
  }

  /**
   * Separators do not become rows; each one is attached to the next real item. With [A, s1, s2, B,
   * s3] the result is (A, null), (B, s2): only the last of several consecutive separators is kept,
   * and a trailing separator is dropped.
   */
  private fun groupItemsWithSeparators(modelItems: List<RdPopupMenuModelItem>, popupItems: MutableList<FrontendPopupItem>){
    var separator: RdPopupMenuModelItem? = null
    modelItems.forEach {
      if (it.isSeparator) {
        separator = it
      } else {
        popupItems.add(FrontendPopupItem(it, separator))
        separator = null
      }
    }
  }

  companion object {
    val logger: Logger = Logger.getInstance(FrontendPopupModelHost::class.java)
  }

  init {
    val backend = IdeBackend.getInstance(project)
    // Popups are wired up in the normal UI and in unit tests, but not in headless runs outside
    // tests.
    if (!(ApplicationManager.getApplication().isHeadlessEnvironment && !ApplicationManager.getApplication().isUnitTestMode)) {
      val interactionModel = backend.popupInteractionModel
      // The lifetime ends when this popup leaves the collection, which also stops the item
      // subscription in showPopup.
      interactionModel.popups.view(componentLifetime) { lifetime: Lifetime, identity: Int, rdPopupModel: RdPopupMenuModel ->
        showPopup(identity, lifetime, rdPopupModel, interactionModel)
      }
    }
    if (backend.useIdeaAltEnterMenu()) {
      // Clear alt-enter model on any UI context change
      UiContextManager.getInstance(project).anyChange.advise(componentLifetime) {
        logger.debug("Clearing alt-enter model because of UI context change")
        backend.solution.altEnterModel.altEnterPopup.set(null)
      }
      // Clear alt-enter model when markup is added in the focused editor
      val lastFocusedTextControl = FrontendTextControlHost.getInstance(project).lastFocusedTextControl
      // The markup listener lives only while this text control is the last focused one.
      lastFocusedTextControl.viewNotNull(componentLifetime) { focusedTextControlLifetime, (textControlId, _) ->
        FrontendTextControlHost.getInstance(project).tryGetEditor(textControlId)?.let {
          it.markupContributor.markupAdapter.addListener(focusedTextControlLifetime, object : FrontendMarkupAdapterListener{
            override fun afterAdded(highlighter: RangeHighlighterEx) {
              logger.debug("Clearing alt-enter model because of markup change in focused editor")
              backend.solution.altEnterModel.altEnterPopup.set(null)
            }
          })
        }
      }
    }
  }

  /**
   * Kotlin runs initializers in declaration order, so this map is created only after the init
   * block above has run.
   */
  private val idToAnchor = HashMap<String, JComponent>()
}
