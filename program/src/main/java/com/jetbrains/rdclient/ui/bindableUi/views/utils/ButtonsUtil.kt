/*
 * Extension helpers that bind model button descriptions to IntelliJ actions, Swing actions and
 * components. Predefined behaviors map to stock icons and shortcut sets; the shortcuts are
 * registered on actions for as long as the given lifetime lasts. The prepareActionWithUpdate
 * overloads subscribe to button properties and rerun an update whenever one changes.
 * updateActionEvent and update(Action) then copy the icon, text, mnemonic and enabled state into
 * the presentation or action.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.text.TextWithMnemonic
import com.intellij.ui.AnActionButton
import com.intellij.util.IconUtil
import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeCommonBehavior
import com.jetbrains.ide.model.uiautomation.BePredefinedBehaviorButton
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Action
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel

fun BePredefinedBehaviorButton.tryAddCustomShortCut(component: JComponent, container: JComponent, lifetime: Lifetime) {
	// The nested disposable is created even when no shortcut applies, so it ends with the lifetime
	// and unregisters any shortcut added here.
	val nestedDisposable = lifetime.createNestedDisposable()
	this.predefinedBehavior.getCustomShortCut()?.let { shortcutSet ->
		when (component) {
			is ActionButton -> component.action.registerCustomShortcutSet(shortcutSet, container, nestedDisposable)
			is AnActionButton -> component.registerCustomShortcutSet(shortcutSet, container, nestedDisposable)
		}
	}
}

fun BePredefinedBehaviorButton.tryAddCustomShortCut(action: AnAction?, container: JComponent, lifetime: Lifetime) {
	// Nothing happens when the action is null or the behavior has no shortcut, and in that case no
	// disposable is created.
	this.predefinedBehavior.getCustomShortCut()?.let { shortcutSet ->
		action?.registerCustomShortcutSet(shortcutSet, container, lifetime.createNestedDisposable())
	}
}

fun BeCommonBehavior.getCustomIcon(): Icon? {
	// Null results leave tryGetPredefinedIcon with the icon from the button content.
	return when (this) {
		BeCommonBehavior.TABLE_ADD -> IconUtil.getAddIcon()
		BeCommonBehavior.TABLE_DELETE -> IconUtil.getRemoveIcon()
		BeCommonBehavior.TABLE_MOVE_UP -> IconUtil.getMoveUpIcon()
		BeCommonBehavior.TABLE_MOVE_DOWN -> IconUtil.getMoveDownIcon()
		BeCommonBehavior.TABLE_EDIT -> IconUtil.getEditIcon()
		BeCommonBehavior.DIALOG_CANCEL_BUTTON -> null
		BeCommonBehavior.DIALOG_HELP -> null
		BeCommonBehavior.OPEN_DISK -> AllIcons.General.OpenDisk
		BeCommonBehavior.RESET_VALUE -> AllIcons.General.Reset
		BeCommonBehavior.GEAR -> AllIcons.General.GearPlain
		BeCommonBehavior.NONE -> null
		BeCommonBehavior.DIALOG_ACCEPT_BUTTON -> null
	}
}

fun BeCommonBehavior.getCustomShortCut(): ShortcutSet? {
	return when (this) {
		BeCommonBehavior.TABLE_ADD -> CommonShortcuts.getNew()
		BeCommonBehavior.TABLE_DELETE -> CommonShortcuts.getDelete()
		BeCommonBehavior.TABLE_MOVE_UP -> CommonShortcuts.getMoveUp()
		BeCommonBehavior.TABLE_MOVE_DOWN -> CommonShortcuts.getMoveDown()
		BeCommonBehavior.TABLE_EDIT -> CommonShortcuts.getEditSource()
		BeCommonBehavior.DIALOG_CANCEL_BUTTON -> CommonShortcuts.ESCAPE
		BeCommonBehavior.DIALOG_ACCEPT_BUTTON -> CommonShortcuts.ENTER
		else -> null
	}
}

fun BeAbstractButton.prepareActionWithUpdate(lifetime: Lifetime, update: () -> Unit) {

	content.icon.advise(lifetime) { update() }
	// Tooltips are watched here because getButtonActionText falls back to them when the text is
	// empty.
	tooltip.advise(lifetime) { update() }
	content.onTextChanged(lifetime) { _, _ -> update() }
	content.tooltip.advise(lifetime) { update() }
	enabled.advise(lifetime) { update() }
}

fun BeAbstractButton.prepareActionWithUpdate(lifetime: Lifetime, action: Action) {

	// update(action) copies only the enabled state and label text, so tooltip changes are not
	// watched here.
	content.icon.advise(lifetime) { update(action) }
	content.onTextChanged(lifetime) { _, _ -> update(action) }
	enabled.advise(lifetime) { update(action) }
}

fun BeAbstractButton.tryGetPredefinedIcon(project: Project): Icon? {
	var result = content.getIdeaIcon(project)
	when (this) {
		is BePredefinedBehaviorButton -> {
			// A non-null predefined icon replaces the content icon; for example, a TABLE_ADD
			// button shows the add icon whatever its content holds.
			predefinedBehavior.getCustomIcon()?.let { result = it }
		}
	}
	return result
}

fun BeAbstractButton.updateActionEvent(e: AnActionEvent, project: Project) {
	e.presentation.icon = tryGetPredefinedIcon(project)
	e.presentation.description = getButtonActionText()
	e.presentation.setTextWithMnemonic {
		TextWithMnemonic.fromPlainText(e.presentation.description).apply {
			// A negative index means no mnemonic; for example, text "Browse" with index 0 makes B
			// the mnemonic.
			val index = content.shortcutIndex.value
			if (index >= 0) {
				setMnemonicAt(index)
			}
		}
	}
	e.presentation.isEnabled = enabled.value
}

fun AnAction.update() {
	val actionManager = ActionManager.getInstance()
	val dataManager = DataManager.getInstance()
	// The synthetic event uses a detached JLabel for its data context and the template
	// presentation, so the update is applied to the action's default presentation.
	update(AnActionEvent(
		null,
		dataManager.getDataContext(JLabel()),
		"Button",
		templatePresentation,
		actionManager,
		0
	))
}

fun BeAbstractButton.update(action: Action) {
	action.isEnabled = enabled.value
	action.putValue(Action.NAME, content.getLabelText())
}

fun BeAbstractButton.getButtonActionText(): String {
	// Fallback order: content text, then button tooltip, then content tooltip. For example, empty
	// text and tooltip "Add row" give "Add row"; if all three are missing, the result is "".
	return content.getSimpleText().ifEmpty {
		tooltip.value ?: ""
	}.ifEmpty {
		content.tooltip.value ?: ""
	}
}

fun BeButton.addMouseListener(button: JComponent) {
	button.addMouseListener(object : MouseAdapter() {
		override fun mouseEntered(e: MouseEvent?) {
			isMouseOver.set(true)
		}

		override fun mouseExited(e: MouseEvent?) {
			isMouseOver.set(false)
		}

		override fun mousePressed(e: MouseEvent?) {
			// The click fires on mouse press, not on release or a full click.
			this@addMouseListener.action.click.fire()
		}
	})
}
