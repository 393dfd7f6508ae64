// Stand-in for the protocol's backend UI controls (uiautomation Be* models): plain classes shaped by
// their callers; properties, signals and lists are the reactive framework's.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.ide.model.popups.ProtoViewModel
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rider.model.IconModel
import com.jetbrains.rider.model.RichTextModel

enum class ControlVisibility { Visible, Hidden, Collapsed }

/**
 * These properties and signals are plain local ones bound to no protocol, so a change or a fired
 * signal stays in this object; in the generated protocol models the same members are kept in step
 * with the other side.
 */
abstract class BeControl : ProtoViewModel() {
  val enabled: IProperty<Boolean> = Property(true)
  val tooltip: IProperty<String?> = Property(null)
  val visible = RdOptionalProperty<ControlVisibility>().apply { set(ControlVisibility.Visible) }
  /** Fired by the backend to move the focus to the control. */
  val focus = Signal<Unit>()
}

class BeUserAction {
  val click = Signal<Unit>()
}

class BeEmptyText(val text: RichTextModel, val actions: List<BeUserAction>?, val secondaryText: RichTextModel? = null,
                  val secondaryActions: List<BeUserAction>? = null)

enum class BeFontStyle { DEFAULT, BOLD, ITALIC }
enum class BeFontSize { DEFAULT, SMALLER, SMALL, LARGE }

class BeTextSettings {
  val fontStyle = RdOptionalProperty<BeFontStyle>()
  val fontSize = RdOptionalProperty<BeFontSize>()
}

/** A text control; `shortcutIndex` is the mnemonic's index in the text, or -1. */
abstract class BeAbstractText : BeControl() {
  val icon: IProperty<IconModel?> = Property(null)
  val shortcutIndex: IProperty<Int> = Property(-1)
  val settings = BeTextSettings()
}

/** `mayWrap`: the text may wrap onto more lines. */
class BeLabel(text: String, val mayWrap: Boolean = false) : BeAbstractText() {
  val text: IProperty<String> = Property(text)
}

class BeRichText(text: RichTextModel? = null) : BeAbstractText() {
  val text = RdOptionalProperty<RichTextModel>().apply { text?.let(::set) }
}

class BeHeader(text: String) : BeControl() {
  val text: IProperty<String> = Property(text)
}

class BeIcon : BeControl() {
  val icon = RdOptionalProperty<IconModel>()
}

enum class BeButtonStyle { DEFAULT, ICON_TEXT, TEXT, HYBRID, HYBRID_TEXT_ONLY, ICON, NO_BORDER }

enum class BeCommonBehavior { NONE, TABLE_ADD, TABLE_DELETE, TABLE_MOVE_UP, TABLE_MOVE_DOWN, TABLE_EDIT, DIALOG_CANCEL_BUTTON,
  DIALOG_ACCEPT_BUTTON, DIALOG_HELP, OPEN_DISK, RESET_VALUE, GEAR }

abstract class BeAbstractButton(val content: BeAbstractText) : BeControl()

open class BeButton(content: BeAbstractText, val style: BeButtonStyle = BeButtonStyle.DEFAULT) : BeAbstractButton(content) {
  val action = BeUserAction()
  val isMouseOver: IProperty<Boolean> = Property(false)
}

class BePredefinedBehaviorButton(content: BeAbstractText, val predefinedBehavior: BeCommonBehavior) : BeButton(content)

class BeToggleButton(content: BeAbstractText) : BeAbstractButton(content) {
  val isChecked: IProperty<Boolean> = Property(false)
}

class BeRadioButton(content: BeAbstractText) : BeAbstractButton(content) {
  val isChecked: IProperty<Boolean> = Property(false)
}

/** Radio buttons under a caption, of which one at most is checked. */
class BeRadioGroup(val caption: BeLabel, val buttons: List<BeRadioButton>) : BeControl()

class BeScrollablePanel(val content: BeControl) : BeControl()

class BeTabPage(val header: String, val content: BeControl)
class BeTabbedControl(val pages: List<BeTabPage>) : BeControl()

class BeComboBox(val values: List<BeControl>) : BeControl() {
  val selectedIndex: IProperty<Int> = Property(0)
}

class BeMenuItem(val innerMenuItems: List<BeControl>) : BeControl() {
  val header = RdOptionalProperty<BeControl>()
}

enum class GridOrientation { Horizontal, Vertical }
enum class BeSizingType { Fit, Fill }
enum class BeMarginType { None, OnePx, DefaultIntercellSpacing, TinySpacing, SmallSpacing, MediumSpacing, LargeSpacing }
enum class BeAlignment { Left, Right, Center, Stretch }

class BeUnitSize(val unit: BeSizingType, val multiplier: Int = 1)
class BeGridElement(val content: BeControl, val size: BeUnitSize)

class BeGrid(val orientation: GridOrientation, val intercellSpacing: BeMarginType = BeMarginType.DefaultIntercellSpacing) : BeControl() {
  val items = RdOptionalProperty<List<BeGridElement>>()
}

class BeSeparator(val orientation: GridOrientation) : BeControl()
class BeSpacer : BeControl()

class BeGroupBox(val title: String, val content: BeControl) : BeControl()

class BeMigLayoutItem(val content: BeControl, val constraints: String)

class BeMigLayout(val layoutConstraints: String, val colConstraints: String, val rowConstraints: String) : BeControl() {
  val items: IProperty<List<BeMigLayoutItem>?> = Property(null)
}

class BeControlWithAction(val content: BeControl, val actions: List<BeButton>) : BeControl()

enum class DialogModality { MODAL, MODELESS }
enum class DialogResult { NONE, OK, CANCEL, CLOSE }
enum class DialogLayoutPersistenceMode { NONE, SIZE_AND_POSITION }
enum class BeControlSizeType { TINY, SMALL, MEDIUM, LARGE, HUGE, FIT_TO_CONTENT }

class BeDialog(val title: String?, val content: BeControl, val modality: DialogModality = DialogModality.MODAL,
               val layoutPersistenceMode: DialogLayoutPersistenceMode = DialogLayoutPersistenceMode.NONE) : ProtoViewModel() {
  /** Unset until the dialog or the backend sets it. */
  val result = RdOptionalProperty<DialogResult>()
  /**
   * As with the other controls here, setting the result or a button, or firing resize, reaches
   * only handlers on this object; no backend sees it.
   */
  val resize = Signal<Unit>()
  val controlId: IProperty<String> = Property("")
  val helpButton: IProperty<BeButton?> = Property(null)
  val cancelButton: IProperty<BeButton?> = Property(null)
  val acceptButton: IProperty<BeButton?> = Property(null)
  val extraFooterContent = RdOptionalProperty<BeControl>()
  val buttons = RdOptionalProperty<List<BeButton>>()
}
