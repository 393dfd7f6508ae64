// Stand-in for the platform's backend-UI DSL builders of grids, texts, toggles, tabs and panels: each
// makes the uiautomation Be* models and ties them to the given properties for the lifetime.
package com.jetbrains.rd.platform.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.*
import com.jetbrains.rd.platform.ui.bedsl.extensions.addElement
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/** Adds each built control as the next row; [sizes] size the rows in order ("auto" fits, "*" fills), the rest fit. */
class VerticalGridBuilder(val grid: BeGrid, private val sizes: List<BeSizingType>) {
  fun row(content: () -> BeControl) = newRowChild(content)
  fun newRowChild(content: () -> BeControl) =
    addElement(grid, content(), sizes.getOrElse(grid.items.valueOrNull.orEmpty().size) { BeSizingType.Fit })
}

fun verticalGrid(rowSizes: String = "", build: VerticalGridBuilder.() -> Unit): BeGrid = BeGrid(GridOrientation.Vertical).also {
  it.items.set(emptyList())
  VerticalGridBuilder(it, rowSizes.split(',').filter(String::isNotBlank).map { s -> if (s.trim() == "auto") BeSizingType.Fit else BeSizingType.Fill }).build()
}

class TabbedControlBuilder {
  val pages = ArrayList<BeTabPage>()
  fun tab(header: String, content: () -> BeControl) { pages += BeTabPage(header, content()) }
}

/** The tabs' contents are built at once and bound for the lifetime they were given. */
fun tabbedControl(@Suppress("UNUSED_PARAMETER") lifetime: Lifetime, build: TabbedControlBuilder.() -> Unit) =
  BeTabbedControl(TabbedControlBuilder().apply(build).pages)

fun scrollablePanel(content: () -> BeControl) = BeScrollablePanel(content())

fun header(text: String) = BeHeader(text)
fun spacer() = BeSpacer()
fun label(text: String) = BeLabel(text)
/** The text keeps its '_' mnemonic marker for the view. */
fun labelWithShortcut(text: String, mayWrap: Boolean = false) = BeLabel(text, mayWrap)

fun <T : BeAbstractText> T.withCustomTextSize(size: BeFontSize): T = apply { settings.fontSize.set(size) }

/** Each end takes the other's new values; [property]'s value first. */
private fun <T> IProperty<T>.twoWay(lifetime: Lifetime, property: IProperty<T>) {
  property.advise(lifetime) { value = it }
  change.advise(lifetime) { property.value = it }
}

/** The caption before the control; the caption is enabled while the control is. */
fun description(text: String, lifetime: Lifetime, content: () -> BeControl): BeGrid = BeGrid(GridOrientation.Horizontal).also {
  val label = BeLabel(text)
  val control = content()
  control.enabled.advise(lifetime) { enabled -> label.enabled.value = enabled }
  addElement(it, label)
  addElement(it, control, BeSizingType.Fill)
}

fun textBox(property: IProperty<String>, lifetime: Lifetime, readonly: Boolean = false) = BeTextBox(property.value).apply {
  settings.readonly.value = readonly
  text.twoWay(lifetime, property)
}

fun spinner() = BeSpinner(Int.MIN_VALUE, Int.MAX_VALUE)

/** A text box of the path with a button to browse the disk. */
fun pathSelector(property: IProperty<String>, lifetime: Lifetime) =
  BeControlWithAction(textBox(property, lifetime), listOf(BePredefinedBehaviorButton(BeLabel("..."), BeCommonBehavior.OPEN_DISK)))

fun checkbox(text: String, property: IProperty<Boolean>? = null, lifetime: Lifetime = Lifetime.Eternal, wrap: Boolean = false) =
  BeToggleButton(BeLabel(text, wrap)).apply { property?.let { isChecked.twoWay(lifetime, it) } }

fun radiobutton(text: String, property: IProperty<Boolean>? = null, lifetime: Lifetime = Lifetime.Eternal, wrap: Boolean = false) =
  BeRadioButton(BeLabel(text, wrap)).apply { property?.let { isChecked.twoWay(lifetime, it) } }

/** Checking a button sets [property] to its value; the property checks the button of its value only. */
fun <T> radioGroup(caption: String, property: IProperty<T>, lifetime: Lifetime, values: List<T>, toControl: (T) -> BeRadioButton): BeRadioGroup {
  val buttons = values.map(toControl)
  property.advise(lifetime) { value -> buttons.forEachIndexed { i, button -> button.isChecked.value = values[i] == value } }
  buttons.forEachIndexed { i, button -> button.isChecked.change.advise(lifetime) { if (it) property.value = values[i] } }
  return BeRadioGroup(BeLabel(caption), buttons)
}

/** Two buttons: [firstCaption] sets true, [secondCaption] false. */
fun radioGroup(caption: String, firstCaption: String, secondCaption: String, property: IProperty<Boolean>, lifetime: Lifetime) =
  radioGroup(caption, property, lifetime, listOf(true, false)) { radiobutton(if (it) firstCaption else secondCaption) }
