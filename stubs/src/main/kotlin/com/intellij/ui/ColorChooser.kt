// Stand-in for the IDE host API's colour chooser: a modal dialog over a Swing colour chooser that
// tells its listeners of each picked colour and, on closing, of the chosen one (null if cancelled).
package com.intellij.ui

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dialog
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JColorChooser
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.SwingUtilities

interface ColorPickerListener {
  fun colorChanged(color: Color?)
  fun closed(color: Color?)
}

object ColorChooser {
  @JvmStatic fun chooseColor(parent: Component?, caption: String, preselectedColor: Color?, enableOpacity: Boolean,
                             listeners: List<ColorPickerListener>, opacityInPercent: Boolean): Color? {
    val owner = parent?.let { it as? java.awt.Window ?: SwingUtilities.getWindowAncestor(it) }
    val dialog = JDialog(owner, caption, Dialog.ModalityType.APPLICATION_MODAL)
    val chooser = JColorChooser(preselectedColor ?: Color.white)
    chooser.selectionModel.addChangeListener { listeners.forEach { it.colorChanged(chooser.color) } }
    var result: Color? = null
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
    buttons.add(JButton("OK").apply { addActionListener { result = chooser.color; dialog.dispose() } })
    buttons.add(JButton("Cancel").apply { addActionListener { dialog.dispose() } })
    dialog.contentPane.add(chooser, BorderLayout.CENTER)
    dialog.contentPane.add(buttons, BorderLayout.SOUTH)
    dialog.pack()
    dialog.isVisible = true
    listeners.forEach { it.closed(result) }
    return result
  }
}
