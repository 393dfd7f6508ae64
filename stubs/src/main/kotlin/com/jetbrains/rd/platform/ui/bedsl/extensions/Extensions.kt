// Stand-in for the platform's backend-UI DSL extensions: building and reading Be* control models.
package com.jetbrains.rd.platform.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import javax.swing.JComponent
import javax.swing.SwingUtilities

/** Appends [content] to the grid's items with the given sizing. */
fun addElement(grid: BeGrid, content: BeControl, size: BeSizingType = BeSizingType.Fit) =
  grid.items.set(grid.items.valueOrNull.orEmpty() + BeGridElement(content, BeUnitSize(size)))

@JvmName("addElementTo")
fun BeGrid.addElement(content: BeControl, size: BeSizingType = BeSizingType.Fit) = addElement(this, content, size)

/** [target] takes [source]'s value and follows it for the lifetime. */
fun <T> bind(source: IPropertyView<T>, lifetime: Lifetime, target: IProperty<T>) = source.advise(lifetime) { target.value = it }

@JvmName("bindTo")
fun <T> IPropertyView<T>.bind(lifetime: Lifetime, target: IProperty<T>) = bind(this, lifetime, target)

fun String.getBeLabel() = BeLabel(this)

fun <T : Any> IOptPropertyView<List<T>>.valueOrEmpty(): List<T> = valueOrNull.orEmpty()

/** The texts of the control and the controls it holds, joined. */
fun BeControl.contentToString(separator: String, prefix: String): String = prefix + when (this) {
  is BeLabel -> text.value
  is BeRichText -> text.valueOrNull?.parts?.joinToString("") { it.text }.orEmpty()
  is BeGrid -> items.valueOrNull.orEmpty().joinToString(separator) { it.content.contentToString(separator, "") }
  is BeStyleControl -> content.contentToString(separator, "")
  else -> ""
}

/** When the model asks for focus, the component takes it and [onFocus] runs. */
fun <T : BeControl, C : JComponent> T.bindFocus(lifetime: Lifetime, component: C, onFocus: (T, C) -> Unit) =
  focus.advise(lifetime) { SwingUtilities.invokeLater { component.requestFocusInWindow(); onFocus(this, component) } }

