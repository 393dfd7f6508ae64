/*
 * Panel that renders a BeControl value inside a cell and, in editor mode, opens a list popup
 * beneath itself on a mouse press. init fills the popup list and listens on the panel, and
 * setValue renders the value through a renderer cache and listens on the rendered parts. Choosing
 * an item clicks a button or flips a toggle, then runs the subclass's mySetItemChosen.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.popupControls

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBList
import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.utils.RdRendererCache
import java.awt.Dimension
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

open class ControlWithPopupInRenderer(project: Project, migLayout: MigLayout, private val container: BeControl) : JPanel(migLayout) {
  private var popup: JBPopup? = null

  protected val myList = JBList<Any>()
  /**
   * A subclass must assign this before a popup item is chosen, or choosing throws an
   * uninitialised-property error.
   */
  protected lateinit var mySetItemChosen: () -> Unit

  private val myCache = RdRendererCache(project)
  private val myCellRenderer = RdCellRenderer(project, false, arrayListOf(BeAlignment.Left))

  private fun initPopup(list: List<BeControl>?) {
    list?.apply {
      // A null list leaves the previous model and renderer in place.
      myList.model = JBList.createDefaultListModel(*toTypedArray())
      myCache.resetCounter()
      myList.cellRenderer = myCellRenderer
    }
  }

  protected fun createAndShowPopup(controlWithPopupInRenderer: ControlWithPopupInRenderer) {
    if(!isEnabled)
      return

    // A press while a popup is open closes it instead of opening a second one, so presses toggle
    // the popup.
    if (popup != null) {
      popup!!.cancel()
      popup = null
      return
    }

    popup = JBPopupFactory.getInstance().createListPopupBuilder(myList)
      .setItemChoosenCallback {
        val selectedIndex = myList.selectedIndex
        if (selectedIndex >= 0) {
          when (val menuItem = myList.model.getElementAt(selectedIndex) as BeControl) {
            is BeAbstractButton -> {
              when (menuItem) {
                is BeButton -> menuItem.action.click.fire(Unit)
                is BeToggleButton -> menuItem.isChecked.value = !menuItem.isChecked.value
              }
            }
          }
        }

        // Resetting the count makes the next press count as the first again, so it opens the
        // popup.
        mySetItemChosen()
        myClickCount = 0
      }
      .setCancelCallback { true }
      .addListener(
        object : JBPopupListener {
          // Clearing popup here lets the next press build a new one, however the popup was closed.
          override fun onClosed(event: LightweightWindowEvent) {
            super.onClosed(event)
            popup = null
          }
        })
      .setMinSize(Dimension(controlWithPopupInRenderer.width, -1))
      .createPopup()

    // The popup is anchored at the control's bottom-left corner, so it drops down below it and is
    // at least as wide as the control.
    val point = Point(0, controlWithPopupInRenderer.height)
    popup?.show(RelativePoint(controlWithPopupInRenderer, point))
  }

  /**
   * All listeners on this panel and its rendered parts share this counter. Odd counts open the
   * popup and even counts do nothing: presses 1 and 3 open it, press 2 does nothing.
   */
  private var myClickCount = 0

  protected fun init(model: BeControl, editor: Boolean, clickCount: Int, values: List<BeControl>?) {

    isEnabled = model.enabled.value

    if (editor && isEnabled && container.visible.valueOrNull == ControlVisibility.Visible) {

      initPopup(values)

      addMouseListener(object : MouseAdapter() {
        override fun mousePressed(e: MouseEvent?) {
          // only odd presses open the popup
          myClickCount++
          if (myClickCount % 2 == 0)
            return

          createAndShowPopup(this@ControlWithPopupInRenderer)
        }
      })
    }
  }

  protected open fun setValue(value: BeControl, settings: RdCellSettings) {
    // Clears the previous value's component, so subclasses that add extra children must add them
    // again after this call.
    removeAll()

    val enabled = value.enabled.value
    val component = myCache.getComponent(value, null, settings)
    myCache.resetCounter()

    if (settings.isEditor && enabled && container.visible.valueOrNull == ControlVisibility.Visible ) {
      val listener = object : MouseAdapter() {
        override fun mousePressed(e: MouseEvent?) {
          myClickCount++
          if (myClickCount % 2 == 0)
            return
          createAndShowPopup(this@ControlWithPopupInRenderer)
        }
      }

      // Each direct child of a rendered panel gets the listener too, so pressing on those parts
      // also opens the popup.
      if(component is JPanel) {
        component.components.forEach {
          it.addMouseListener(listener)
        }
      }
      else
        component.addMouseListener(listener)
    }


      add(component, "growx")
  }
}
