// Stand-in for the IDE host API's popups: a popup is an undecorated window holding its content,
// shown under a component or at an editor, closed by cancel(); the factory records every popup it
// made so a test can read what was shown.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.editor.Editor
import java.awt.Component
import java.awt.Point
import javax.swing.JComponent
import javax.swing.JWindow
import javax.swing.JScrollPane
import javax.swing.ListCellRenderer
import java.awt.Dimension
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import com.intellij.ui.components.JBList
import com.intellij.ui.speedSearch.NameFilteringListModel
import com.intellij.util.Consumer

class LightweightWindowEvent

interface JBPopupListener {
  fun onClosed(event: LightweightWindowEvent) {}
}

open class JBPopup(val content: JComponent) {
  private val window = JWindow()
  private val listeners = ArrayList<JBPopupListener>()
  /** The editor the popup was shown at, if any. */
  var editor: Editor? = null
    private set
  var isDisposed = false
    private set
  val isVisible: Boolean get() = window.isVisible

  init {
    window.contentPane.add(content)
  }

  fun addListener(listener: JBPopupListener) { listeners += listener }

  private fun showAt(point: Point) {
    window.pack()
    window.location = point
    window.isVisible = true
  }

  fun showUnderneathOf(component: Component) =
    showAt(if (component.isShowing) component.locationOnScreen.apply { y += component.height } else Point())

  /**
   * The popup goes under the editor's content component, not near the caret as the platform places
   * it.
   */
  fun showInBestPositionFor(editor: Editor) {
    this.editor = editor
    showUnderneathOf(editor.contentComponent)
  }

  fun show(point: com.intellij.ui.awt.RelativePoint) = showAt(point.screenPoint)

  /**
   * Both flags are ignored and the window is always packed in full, where the platform resizes
   * only the flagged dimensions.
   */
  fun pack(width: Boolean, height: Boolean) = window.pack()

  fun cancel() {
    if (isDisposed) return
    isDisposed = true
    window.dispose()
    listeners.forEach { it.onClosed(LightweightWindowEvent()) }
  }
}

class ComponentPopupBuilder(private val content: JComponent) {
  fun createPopup(): JBPopup = JBPopupFactory.getInstance().record(JBPopup(content))
}

/** A popup list of items: Enter or a click on an item chooses it and closes the popup. */
class PopupChooserBuilder<T>(val chooserComponent: JBList<T>) {
  constructor(items: List<T>) : this(JBList(NameFilteringListModel(items)))
  val scrollPane: JScrollPane? = JScrollPane(chooserComponent)
  private var callback: Consumer<T>? = null
  private var chosen: Runnable? = null
  private val listeners = ArrayList<JBPopupListener>()
  private lateinit var popup: JBPopup

  /**
   * setMovable, setRequestFocus, setModalContext, setAutoselectOnMouseMove, setAutoSelectIfEmpty,
   * setResizable and setCancelCallback ignore their argument here. The platform's builder applies
   * each option, and its cancel callback can veto closing.
   */
  fun setMovable(value: Boolean) = this
  fun setRequestFocus(value: Boolean) = this
  fun setModalContext(value: Boolean) = this
  fun setVisibleRowCount(count: Int) = apply { chooserComponent.visibleRowCount = count }
  fun setRenderer(renderer: ListCellRenderer<in T>) = apply { chooserComponent.cellRenderer = renderer }
  fun setAutoselectOnMouseMove(value: Boolean) = this
  fun setAutoSelectIfEmpty(value: Boolean) = this
  fun setResizable(value: Boolean) = this
  fun setMinSize(size: Dimension) = apply { scrollPane?.minimumSize = size }
  fun setItemChosenCallback(callback: Consumer<T>) = apply { this.callback = callback }
  fun setItemChoosenCallback(callback: Runnable) = apply { chosen = callback }
  fun setCancelCallback(callback: () -> Boolean) = this
  fun addListener(listener: JBPopupListener) = apply { listeners += listener }

  private fun choose() {
    chooserComponent.selectedValue?.let { callback?.consume(it); chosen?.run() }
    popup.cancel()
  }

  fun createPopup(): JBPopup {
    popup = JBPopupFactory.getInstance().record(JBPopup(scrollPane!!))
    listeners.forEach(popup::addListener)
    chooserComponent.addKeyListener(object : KeyAdapter() {
      override fun keyPressed(e: KeyEvent) { if (e.keyCode == KeyEvent.VK_ENTER) choose() }
    })
    chooserComponent.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) = choose()
    })
    return popup
  }
}

open class JBPopupFactory {
  fun <T> createPopupChooserBuilder(items: List<T>) = PopupChooserBuilder(items)
  fun <T> createListPopupBuilder(list: JBList<T>) = PopupChooserBuilder(list)

  val popups = java.util.concurrent.CopyOnWriteArrayList<JBPopup>()

  internal fun record(popup: JBPopup) = popup.also { popups += it }

  /** List popups made, as the usage and backend list popups need them. */
  val createdPopups = java.util.concurrent.CopyOnWriteArrayList<com.intellij.ui.popup.list.ListPopupImpl>()

  fun createListPopup(step: ListPopupStep<*>): ListPopup = com.intellij.ui.popup.list.ListPopupImpl(step).also { createdPopups.add(it) }

  fun createComponentPopupBuilder(content: JComponent, preferableFocusComponent: JComponent?) = ComponentPopupBuilder(content)

  companion object {
    private val instance = JBPopupFactory()
    @JvmStatic fun getInstance() = instance
  }
}

