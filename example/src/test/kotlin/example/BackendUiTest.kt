/*
 * Checks how Be* UI models become Swing components and stay bound to them. Tests wrapped in onEdt
 * build views directly with getView and drive the Swing side, while the others push dialogs,
 * popups and colour-chooser sessions through backend.send and wait for the windows to appear. The
 * top-level helpers walk component trees, find a showing dialog by title and record which model
 * buttons were clicked. BackendDialogsTest runs with unitTestMode set to false.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package example

import com.intellij.openapi.extensions.Extensions
import com.intellij.openapi.project.Project
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.*
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rdclient.ui.NotificationLinkHandler
import com.jetbrains.rdclient.ui.bindableUi.views.LiveActionGroup
import com.jetbrains.rdclient.ui.withSensibleMaxAndPreferredSizes
import com.jetbrains.rdclient.ui.bindableUi.BeControlHost
import com.jetbrains.rdclient.ui.bindableUi.demo.*
import com.jetbrains.rdclient.ui.bindableUi.getView
import com.jetbrains.rdclient.ui.bindableUi.showDialog
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getLabelText
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.jetbrains.rdclient.util.idea.ui.append
import com.jetbrains.rdclient.util.idea.ui.bindToBeEmptyText
import com.jetbrains.rdclient.util.idea.ui.toColor
import com.jetbrains.rider.model.*
import org.junit.Test
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.Window
import javax.swing.AbstractButton
import javax.swing.JColorChooser
import javax.swing.JComboBox
import javax.swing.JDialog
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.JList
import javax.swing.JScrollPane
import com.intellij.ui.table.JBTable
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.awt.event.FocusEvent
import java.awt.event.KeyEvent
import com.jetbrains.rdclient.ui.bindableUi.views.customControls.TextBoxControlJb
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.border.TitledBorder
import net.miginfocom.swing.MigLayout
import javax.swing.event.HyperlinkEvent
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

/** Every component under [root] of type [T], depth first. */
fun tree(root: Component): List<Component> = listOf(root) + (root as? Container)?.components.orEmpty().flatMap(::tree)
/**
 * Includes root itself, as tree does, so a root of type T is the first match.
 */
inline fun <reified T : Component> all(root: Component): List<T> = tree(root).filterIsInstance<T>()

/**
 * Finds the first button whose text equals text exactly; throws if none matches.
 */
fun button(root: Component, text: String) = all<AbstractButton>(root).first { it.text == text }

fun StartTestBase.shownDialog(title: String): JDialog {
  // Waits until a dialog with this exact title shows, then looks it up again on the EDT; the shown
  // title can differ from the model's, as "_Save &As" shows as "Save As".
  waitUntil { Window.getWindows().any { it is JDialog && it.isShowing && it.title == title } }
  return onEdt { Window.getWindows().filterIsInstance<JDialog>().first { it.isShowing && it.title == title } }
}

/**
 * Subscribes for the whole run (Lifetime.Eternal) and appends each clicked button's label text, so
 * one list keeps the click order across all the buttons given.
 */
fun StartTestBase.clicks(vararg buttons: BeButton): List<String> =
  ArrayList<String>().also { list -> buttons.forEach { b -> b.action.click.advise(Lifetime.Eternal) { list += b.content.getLabelText() } } }

class BackendUiTest : StartTestBase() {

  @Test
  fun `U7 colour chooser sessions report the picked and the closing colour`() {
    // The sessions live in the colour chooser model of the last solution; a session put under a
    // new key opens a chooser dialog titled with its caption.
    val sessions = backend.solutionModel.solutions.values.last().colorChooserModel.colorChooserSessions
    val events = ArrayList<String>()
    // Every session starts at opaque red and appends its "changed" and "closed" events to one
    // shared list, so the order is checked across both sessions.
    fun session(caption: String) = ColorChooserSession(ColorChooserParam(caption, RgbaColor(255, 0, 0, 255), true, false)).also { s ->
      s.colorChanged.advise(Lifetime.Eternal) { events += "changed $it" }
      s.closed.advise(Lifetime.Eternal) { events += "closed $it" }
    }
    backend.send { sessions[1] = session("Pick") }
    val pick = shownDialog("Pick")
    onEdt {
      val chooser = all<JColorChooser>(pick).single()
      assertEquals(Color.red, chooser.color)
      // Picking green and pressing OK reports the change and then a close with green; Cancel on
      // the second session closes with null and reports no change, which makes three events.
      chooser.color = Color.green
      button(pick, "OK").doClick()
    }
    backend.send { sessions[2] = session("Other") }
    val other = shownDialog("Other")
    onEdt { button(other, "Cancel").doClick() }
    waitUntil { events.size == 3 }
    val green = RgbaColor(0, 255, 0, 255)
    assertEquals(listOf("changed $green", "closed $green", "closed null"), events)
  }

  @Test
  fun `U8 theme colours and rich text`() = onEdt {
    // toColor keeps the alpha, 40 here, and a dual colour becomes a JBColor.
    assertEquals(UIUtil.getLabelForeground(), ThemeColorId(ColorId.LabelForeground).toColor())
    assertEquals(40, RgbaColor(1, 2, 3, 40).toColor().alpha)
    assertTrue(DualColor(RgbaColor(0, 0, 0, 255), RgbaColor(255, 255, 255, 255)).toColor() is JBColor)

    val component = SimpleColoredComponent()
    val black = RgbColor(0, 0, 0)
    // Bold with a straight underline ORs both style bits together; the second fragment, black on
    // black, does not keep black as its foreground.
    component.append(RichTextModel(listOf(RichStringModel("a", FontStyle.Bold, EffectStyle.StraightUnderline),
      RichStringModel("b", foregroundColor = black, backgroundColor = black))), null)
    assertEquals(SimpleTextAttributes.STYLE_BOLD or SimpleTextAttributes.STYLE_UNDERLINE, component.fragments[0].attributes.style)
    assertNotEquals(Color.black, component.fragments[1].attributes.fgColor)

    val clicks = ArrayList<Unit>()
    val action = BeUserAction().apply { click.advise(Lifetime.Eternal) { clicks += it } }
    val text = StatusText()
    // Binds an empty text that has one action; clicking every fragment fires that action only once
    // in total.
    text.bindToBeEmptyText(Lifetime.Eternal, Property(BeEmptyText(
      RichTextModel(listOf(RichStringModel("Nothing. "), RichStringModel("Add", FontStyle.Underline))), listOf(action))))
    assertEquals("Nothing. Add", text.text)
    text.fragments.forEach { it.click() }
    assertEquals(1, clicks.size)
  }

  @Test
  fun `U2 a frontend dialog closes on a result other than none`() = onEdt {
    // The factory's lifetime is captured so the test can see it end: NONE keeps both the window
    // and the lifetime, OK closes the window and terminates the lifetime.
    lateinit var factoryLifetime: Lifetime
    val dialog = BeDialog("Find", BeLabel("x"), DialogModality.MODELESS)
    showDialog(project) { lt -> factoryLifetime = lt; dialog }
    val window = Window.getWindows().filterIsInstance<JDialog>().single { it.isShowing && it.title == "Find" }
    dialog.result.set(DialogResult.NONE)
    assertTrue(window.isShowing && factoryLifetime.isAlive)
    dialog.result.set(DialogResult.OK)
    assertTrue(!window.isShowing && !factoryLifetime.isAlive)
  }

  @Test
  fun `U3 group box, text box and MigLayout get their views`() = onEdt {
    val go = BeButton(BeLabel("Go"))
    val clicks = clicks(go)
    // The group box gets a TitledBorder with its caption and holds one inner panel with the grid's
    // children in order.
    val group = BeGroupBox("Group", BeGrid(GridOrientation.Horizontal).apply {
      listOf(BeLabel("Label"), BeTextBox("text"), go).forEach { com.jetbrains.rd.platform.ui.bedsl.extensions.addElement(this, it) }
    }).getView(Lifetime.Eternal, project)
    assertEquals("Group", (group.border as TitledBorder).title)
    val inner = group.components.single() as JPanel
    assertEquals(listOf("Label", "text", "Go"), inner.components.map { (it as? JLabel)?.text ?: (it as? JButton)?.text ?: (it as TextBoxControlJb).text })
    button(group, "Go").doClick()
    assertEquals(listOf("Go"), clicks)

    // Assigning items again replaces the panel's components, so "a" is gone after the second
    // assignment.
    val mig = BeMigLayout("", "", "")
    val panel = mig.getView(Lifetime.Eternal, project)
    mig.items.value = listOf(BeMigLayoutItem(BeLabel("a"), "wrap"))
    mig.items.value = listOf(BeMigLayoutItem(BeLabel("b"), ""), BeMigLayoutItem(BeLabel("c"), ""))
    assertEquals(listOf("b", "c"), panel.components.map { (it as JLabel).text })
    assertTrue(panel.layout is MigLayout)
  }

  @Test
  fun `U4 text box syncs text, caret, validation and completion`() = onEdt {
    val box = BeTextBox()
    val field = box.getView(Lifetime.Eternal, project) as TextBoxControlJb
    // The field sits in a shown frame; typing through replaceSelection updates the model's text
    // and caret.
    val frame = JFrame().apply { contentPane.add(field); pack(); isVisible = true }
    field.replaceSelection("a"); field.replaceSelection("b")
    assertEquals("ab" to 2, box.text.value to box.caret.value)
    // Subscribed after the typing, so only the model-side "xyz" is seen; a caret of 99 ends at 3,
    // the text's length.
    val texts = ArrayList<String>().also { list -> box.text.change.advise(Lifetime.Eternal) { list += it } }
    box.text.value = "xyz"
    box.caret.value = 99
    assertEquals(listOf("xyz"), texts)
    assertEquals("xyz" to 3, field.text to field.caretPosition)
    // A validation error sets the field's outline client property to "error".
    box.validationResult.set(ValidationResult(ValidationStates.validationError, "bad"))
    assertEquals("error", field.getClientProperty("JComponent.outline"))

    box.completionItems.value = listOf("one", "two").map { BeCompletionItem(BeLabel(it), it) }
    // Delivers the key straight to the field's listeners; Ctrl+Space opens a popup listing the
    // completion items, and Enter takes the selected one.
    fun press(key: Int, modifiers: Int) = field.keyListeners.forEach { it.keyPressed(KeyEvent(field, KeyEvent.KEY_PRESSED, 0, modifiers, key, ' ')) }
    press(KeyEvent.VK_SPACE, KeyEvent.CTRL_MASK)
    @Suppress("UNCHECKED_CAST") val list = all<JList<*>>(JBPopupFactory.getInstance().popups.last().content).single() as JList<Any?>
    assertEquals(2, list.model.size)
    val row = list.cellRenderer.getListCellRendererComponent(list, list.model.getElementAt(1), 1, false, false)
    assertEquals(listOf("two"), all<SimpleColoredComponent>(row).map { it.toString() })
    list.selectedIndex = 1
    press(KeyEvent.VK_ENTER, 0)
    assertEquals("two", field.text)
    // Enabling again or adding again registers no second set of listeners.
    val keyListeners = field.keyListeners.size
    field.isEnabled = false
    field.isEnabled = true
    frame.contentPane.remove(field)
    frame.contentPane.add(field)
    assertEquals(keyListeners, field.keyListeners.size)

    // With LostFocus as the trigger, typing leaves the model's text empty until a focus-lost event
    // reaches the field.
    val lazy = BeTextBox(settings = BeTextBoxSettings(UpdateSourceTrigger.LostFocus))
    val lazyField = lazy.getView(Lifetime.Eternal, project) as TextBoxControlJb
    frame.contentPane.add(lazyField)
    lazyField.replaceSelection("ab")
    assertEquals("", lazy.text.value)
    lazyField.focusListeners.forEach { it.focusLost(FocusEvent(lazyField, FocusEvent.FOCUS_LOST)) }
    assertEquals("ab", lazy.text.value)
    frame.dispose()
  }

  @Test
  fun `U3 a combo box choice sets the selected index`() = onEdt {
    // Choosing an index on the Swing combo writes it back to the model.
    val model = BeComboBox(listOf(BeLabel("one"), BeLabel("two")))
    val combo = model.getView(Lifetime.Eternal, project) as JComboBox<*>
    assertEquals(2, combo.itemCount)
    combo.selectedIndex = 1
    assertEquals(1, model.selectedIndex.value)
  }

  @Test
  fun `U5 tree grid shows its lines and edits their cells`() {
    val toggle = BeToggleButton(BeLabel("on"))
    val combo = BeComboBox(listOf(BeLabel("one"), BeLabel("two")))
    // Line "b" has one control for two columns, so its column-B cell value is a BeSpacer, rendered
    // as a transparent panel, and no cell shows "Invalid".
    val grid = BeTreeGrid(listOf(BeColumnDefinition("A", BeUnitSize(BeSizingType.Fit)), BeColumnDefinition("B", BeUnitSize(BeSizingType.Fill))))
    grid.emptyText.value = BeEmptyText(RichTextModel(listOf(RichStringModel("No lines"))), null)
    val table = onEdt { grid.getView(Lifetime.Eternal, project) as JBTable }
    // The table is shown in a frame so that press() below has real cell rectangles to click.
    val frame = onEdt { JFrame().apply { contentPane.add(JScrollPane(table)); setSize(400, 200); isVisible = true } }
    assertEquals(0 to "No lines", table.rowCount to table.emptyText.text)
    onEdt { grid.lines.add(BeTreeGridLine(listOf(BeLabel("a"), toggle))); grid.lines.add(BeTreeGridLine(listOf(BeLabel("b")))) }
    waitUntil { table.rowCount == 2 }
    onEdt {
      assertTrue(table.getValueAt(1, 1) is BeSpacer)
      val cells = (0..1).map { row -> tree(table.prepareRenderer(table.getCellRenderer(row, 1), row, 1)) }
      assertEquals(listOf("on"), cells[0].filterIsInstance<SimpleColoredComponent>().map { it.toString() })
      assertTrue(cells[1].any { it is JPanel && !it.isOpaque } && cells.flatten().none { (it as? JLabel)?.text == "Invalid" })
    }
    // Presses 3 pixels in from the left edge of column 1 in the given row, at its vertical centre;
    // on the toggle this checks it, on the combo it opens a list popup.
    fun press(row: Int) = onEdt {
      val cell = table.getCellRect(row, 1, false)
      table.dispatchEvent(MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, cell.x + 3, cell.centerY.toInt(), 1, false, MouseEvent.BUTTON1))
    }
    press(0)
    assertTrue(toggle.isChecked.value)
    onEdt { grid.lines.add(BeTreeGridLine(listOf(BeLabel("c"), combo))) }
    waitUntil { table.rowCount == 3 }
    press(2)
    onEdt {
      val list = all<JList<*>>(JBPopupFactory.getInstance().popups.last().content).single()
      list.selectedIndex = 1
      list.keyListeners.forEach { it.keyPressed(KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')) }
      assertEquals(1, combo.selectedIndex.value)
    }
    // A combo with nothing selected shows no value.
    onEdt { grid.lines.add(BeTreeGridLine(listOf(BeLabel("d"), BeComboBox(listOf(BeLabel("one"))).apply { selectedIndex.value = -1 }))) }
    waitUntil { table.rowCount == 4 }
    onEdt {
      assertTrue(tree(table.prepareRenderer(table.getCellRenderer(3, 1), 3, 1)).none { (it as? SimpleColoredComponent)?.toString() == "one" })
      frame.dispose()
    }
  }

  @Test
  fun `U3 a text box with an action gets a field extension that fires it`() = onEdt {
    val browse = BeButton(BeLabel("Browse"))
    val clicks = clicks(browse)
    val field = BeControlWithAction(BeTextBox("x"), listOf(browse)).getView(Lifetime.Eternal, project) as TextBoxControlJb
    // The extension's click runs the button's action, as recorded by clicks.
    field.extensions.single().actionOnClick!!.run()
    assertEquals(listOf("Browse"), clicks)
  }

  @Test
  fun `U10 control host, notification link handler, size wrappers and live action group`() = onEdt {
    // The host follows the property: a new control replaces the old view, and null leaves the host
    // empty.
    val host = BeControlHost(project)
    val control = Property<BeControl?>(BeLabel("one"))
    host.bind(Lifetime.Eternal, control)
    control.value = BeLabel("two")
    assertEquals("two", (host.components.single() as JLabel).text)
    control.value = null
    assertEquals(0, host.componentCount)

    val handler = object : NotificationLinkHandler {
      override fun handleNotificationLink(project: Project, action: String, event: HyperlinkEvent) = true
    }
    // A handler registered on the root area shows up in the extension point's list.
    Extensions.getRootArea().getExtensionPoint<NotificationLinkHandler>(NotificationLinkHandler.EP_NAME.name).registerExtension(handler)
    assertTrue(handler in NotificationLinkHandler.EP_NAME.extensions)

    // A maximum of 150 and a preferred size of 200 come out as a preferred width of 160.
    val panel = JPanel().apply { preferredSize = Dimension(200, 20); maximumSize = Dimension(150, 20) }
    assertEquals(160, panel.withSensibleMaxAndPreferredSizes().preferredSize.width)

    // A separator added under a lifetime is removed when that lifetime terminates.
    val group = LiveActionGroup()
    val lifetime = LifetimeDefinition()
    group.addSeparator(lifetime)
    assertEquals(1, group.getChildren(null).size)
    lifetime.terminate()
    assertEquals(0, group.getChildren(null).size)
  }

  @Test
  fun `U9 demo tabs build their control trees`() = onEdt {
    // Collects a control and everything under it; a radio group contributes its buttons but not
    // their contents.
    fun controls(c: BeControl): List<BeControl> = listOf(c) + when (c) {
      is BeScrollablePanel -> controls(c.content)
      is BeGrid -> c.items.valueOrNull.orEmpty().flatMap { controls(it.content) }
      is BeTabbedControl -> c.pages.flatMap { controls(it.content) }
      is BeControlWithAction -> controls(c.content)
      is BeRadioGroup -> c.buttons
      else -> emptyList()
    }
    fun radio(c: List<BeControl>, text: String) = c.filterIsInstance<BeRadioButton>().first { it.content.getLabelText() == text }
    val model = DemoUITestModel(Lifetime.Eternal)
    val labelsTab = controls(DemoLabelsTab(model).content(Lifetime.Eternal) as BeScrollablePanel)
    assertEquals("Below are options of labels (and this is header btw :)", labelsTab.filterIsInstance<BeHeader>().single().text.value)
    val labels = labelsTab.filterIsInstance<BeLabel>()
    val views = labels.map { it.getView(Lifetime.Eternal, project) as JLabel }
    // Five label views start enabled; checking the Disabled radio disables every label model and
    // its view.
    assertEquals(5, views.count { it.isEnabled })
    radio(labelsTab, "Disabled").isChecked.value = true
    assertTrue(labels.none { it.enabled.value } && views.none { it.isEnabled })

    val toggles = controls(DemoTogglesTab(model).content(Lifetime.Eternal))
    val boxes = toggles.filterIsInstance<BeToggleButton>()
    // Checking the second toggle also checks the third and sets the model's boolQProperty.
    boxes[1].isChecked.value = true
    assertEquals(listOf(false, true, true, false), boxes.map { it.isChecked.value })
    assertTrue(model.boolQProperty.value)

    val texts = controls(DemoEditableControlsTab(model).content(Lifetime.Eternal)).filterIsInstance<BeTextBox>()
    // The text boxes share the model's stringProperty, so all three follow, and the radio labelled
    // "two" on the toggles tab gets checked.
    texts[0].text.value = "two"
    assertEquals(listOf("two", "two", "two"), texts.map { it.text.value })
    assertTrue(model.stringProperty.value == "two" && radio(toggles, "two").isChecked.value)
  }
}

class BackendDialogsTest : StartTestBase() {
  /**
   * This class starts the program with unitTestMode false.
   */
  override val unitTestMode = false
  private val ui get() = backend.uiInteractionModel

  /**
   * A title with mnemonic marks, an extra Apply button, and separate accept and cancel buttons.
   */
  private fun dialog() = BeDialog("_Save &As", BeLabel("Name")).apply {
    buttons.set(listOf(BeButton(BeLabel("Apply"))))
    acceptButton.value = BeButton(BeLabel("OK"))
    cancelButton.value = BeButton(BeLabel("Cancel"))
  }

  @Test
  fun `U1 a backend dialog shows its buttons and closes on the backend's result`() {
    val dialog = dialog()
    val clicks = clicks(dialog.acceptButton.value!!, dialog.cancelButton.value!!)
    backend.send { ui.activeDialogs.add(dialog) }
    val window = shownDialog("Save As")
    onEdt {
      val footer = all<JSeparator>(window).single().parent
      // The footer holds a separator, then the extra buttons, then accept and cancel.
      assertEquals(listOf("JSeparator", "Apply", "OK", "Cancel"), footer.components.map { (it as? JButton)?.text ?: it.javaClass.simpleName })
      assertEquals("Name", all<JLabel>(window).first().text)
      // Clicking OK only reports the click; the window stays until the backend sets a result, and
      // closing then removes the dialog from activeDialogs.
      button(window, "OK").doClick()
    }
    assertEquals(listOf("OK"), clicks)
    assertTrue(window.isShowing)
    backend.send { dialog.result.set(DialogResult.CLOSE) }
    waitUntil { !window.isShowing && ui.activeDialogs.isEmpty() }
  }

  @Test
  fun `U1 Cancel fires the cancel click once and sets CANCEL`() {
    val dialog = dialog()
    val clicks = clicks(dialog.acceptButton.value!!, dialog.cancelButton.value!!)
    backend.send { ui.activeDialogs.add(dialog) }
    val window = shownDialog("Save As")
    // Cancel closes the window by itself, fires its click once and leaves CANCEL as the result.
    onEdt { button(window, "Cancel").doClick() }
    waitUntil { !window.isShowing && ui.activeDialogs.isEmpty() }
    assertEquals(listOf("Cancel"), clicks)
    assertEquals(DialogResult.CANCEL, dialog.result.valueOrNull)
  }

  @Test
  fun `U3 the backend hides and shows a label in a shown dialog`() {
    val dialog = dialog()
    backend.send { ui.activeDialogs.add(dialog) }
    val label = onEdt { all<JLabel>(shownDialog("Save As")).first { it.text == "Name" } }
    // Collapsed visibility set from the backend hides the Swing label, and Visible shows it again.
    backend.send { dialog.content.visible.set(ControlVisibility.Collapsed) }
    waitUntil { !label.isVisible }
    backend.send { dialog.content.visible.set(ControlVisibility.Visible) }
    waitUntil { label.isVisible }
  }

  @Test
  fun `U3 a MigLayout in a shown dialog lays out new items`() {
    val mig = BeMigLayout("", "", "")
    mig.items.value = listOf(BeMigLayoutItem(BeLabel("a"), ""))
    backend.send { ui.activeDialogs.add(BeDialog("Mig", mig)) }
    val window = shownDialog("Mig")
    // A label added after the dialog is shown is laid out, reaching a positive width.
    onEdt { mig.items.value = listOf(BeMigLayoutItem(BeLabel("b"), "")) }
    waitUntil { all<JLabel>(window).single { it.text == "b" }.width > 0 }
  }

  @Test
  fun `U6 a backend popup shows at the focused editor until replaced or null`() {
    val popups = JBPopupFactory.getInstance().popups
    // A popup opens anchored to the focused editor; each new value hides the previous popup and
    // opens another, and null hides the current one.
    backend.send { ui.currentPopup.value = BeLabel("first") }
    waitUntil { popups.size == 1 && popups[0].isVisible }
    val focused = onEdt { FrontendTextControlHost.tryGetInstance(project)!!.tryGetFocusedEditor() }
    assertTrue(focused != null && popups[0].editor === focused)
    assertEquals("first", (popups[0].content as JLabel).text)
    backend.send { ui.currentPopup.value = BeLabel("second") }
    waitUntil { popups.size == 2 && !popups[0].isVisible && popups[1].isVisible }
    backend.send { ui.currentPopup.value = null }
    waitUntil { !popups[1].isVisible }
  }
}
