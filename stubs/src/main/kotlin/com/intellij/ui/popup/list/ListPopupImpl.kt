// Stand-in for the IDE host's list popup: a window with the step's values in a list and the ad
// text below; choosing goes to the step.
package com.intellij.ui.popup.list

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.ListPopupStep
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.AbstractListModel
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JWindow

class ListPopupModel<T>(private val step: ListPopupStep<T>) : AbstractListModel<T>() {
  private val items = ArrayList<T>()

  init { syncModel() }

  /** Takes the step's values again. */
  fun syncModel() {
    items.clear()
    items.addAll(step.values)
    fireContentsChanged(this, 0, Int.MAX_VALUE)
  }

  override fun getSize() = items.size
  override fun getElementAt(index: Int): T = items[index]
}

@Suppress("UNCHECKED_CAST")
class ListPopupImpl(step: ListPopupStep<*>) : ListPopup {
  override val listStep: ListPopupStep<Any?> = step as ListPopupStep<Any?>
  val list = JList<Any?>(ListPopupModel(listStep))
  private val adLabel = JLabel()
  val content: JComponent = JPanel(BorderLayout()).apply {
    add(list, BorderLayout.CENTER)
    add(adLabel, BorderLayout.SOUTH)
  }
  private val window = JWindow().apply { contentPane.add(content) }

  val adText: String? get() = adLabel.text
  val isVisible: Boolean get() = window.isVisible

  fun setAdText(text: String, alignment: Int) {
    adLabel.text = text
    adLabel.horizontalAlignment = alignment
  }

  fun setSize(size: Dimension) { window.size = size }

  fun moveToFitScreen() {
    val screen = window.graphicsConfiguration.bounds
    window.setLocation(window.x.coerceIn(screen.x, maxOf(screen.x, screen.x + screen.width - window.width)),
                       window.y.coerceIn(screen.y, maxOf(screen.y, screen.y + screen.height - window.height)))
  }

  /**
   * The data context is ignored and the window opens wherever it already is, whereas the host
   * places the popup next to the context's component or caret.
   */
  fun showInBestPositionFor(dataContext: DataContext) {
    window.pack()
    window.isVisible = true
  }

  /** The user chose [value]. */
  fun choose(value: Any?) {
    window.dispose()
    listStep.onChosen(value, true)
  }
}
