// Stand-in for the protocol's backend UI text box, style wrapper and tree grid line models: plain
// classes shaped by their callers.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rider.model.AbstractColor
import com.jetbrains.rider.model.IconModel

enum class UpdateSourceTrigger { TextChanged, LostFocus }
enum class ValidationStyle { Border, InnerBorder }
enum class ValidationStates { validationPassed, validationWarning, validationError }

class ValidationResult(val state: ValidationStates, val resultMessage: String)

class BeTextBoxSettings(val updateSourceTrigger: UpdateSourceTrigger = UpdateSourceTrigger.TextChanged) {
  val readonly: IProperty<Boolean> = Property(false)
  val textSettings = BeTextSettings()
}

class BeCompletionItem(val leftText: BeAbstractText, val translatedText: String, val leftIcon: IconModel? = null)

class BeTextBox(text: String = "", val settings: BeTextBoxSettings = BeTextBoxSettings()) : BeControl() {
  val text: IProperty<String> = Property(text)
  val caret: IProperty<Int> = Property(0)
  val selectionLength: IProperty<Int> = Property(0)
  val completionItems: IProperty<List<BeCompletionItem>> = Property(emptyList())
  val revalidate = Signal<Unit>()
  val validationStyle = RdOptionalProperty<ValidationStyle>()
  val validationResult = RdOptionalProperty<ValidationResult>()
}

class BeOpacityModifier(val opacity: Double)
class BeMargin(val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0)
class BeMarginModifier(val margin: BeMargin)
class BeBackgroundModifier(val color: AbstractColor)

/** Wraps a control with a margin, an opacity or a background. */
class BeStyleControl(val content: BeControl) : BeControl() {
  val opacity: IProperty<BeOpacityModifier?> = Property(null)
  val margin: IProperty<BeMarginModifier?> = Property(null)
  val backgroundColor: IProperty<BeBackgroundModifier?> = Property(null)
}

class BeTreeGridLine(val columnElements: List<BeControl?>) : BeControl()
