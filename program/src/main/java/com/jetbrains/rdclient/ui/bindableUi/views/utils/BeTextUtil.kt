package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rdclient.ui.toSimpleText
import java.awt.event.KeyEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel

/** The first '_' or '&' before a character marks the mnemonic. */
private val mnemonicMarker = Regex("[_&](?=.)")

/** The text as the backend gave it, markers included; "" for controls without text. */
fun BeAbstractText.getSimpleText(): String = when (this) {
    is BeLabel -> text.value
    is BeRichText -> text.valueOrNull?.toSimpleText() ?: ""
    else -> ""
}

/** The text without its mnemonic marker. */
fun BeAbstractText.getLabelText(): String = getSimpleText().replaceFirst(mnemonicMarker, "")

/** The key of the marked character, else of the one at `shortcutIndex`, else 0. */
fun getLabelShortcut(text: BeAbstractText): Int {
    val simple = text.getSimpleText()
    val index = mnemonicMarker.find(simple)?.let { it.range.first + 1 } ?: text.shortcutIndex.value
    return simple.getOrNull(index)?.let { KeyEvent.getExtendedKeyCodeForChar(it.code) } ?: 0
}

fun BeAbstractText.getIdeaIcon(project: Project): Icon? = icon.value?.toIdeaIcon(project)

/** Calls [handler] with the old and the new text on each change of the text. */
fun BeAbstractText.onTextChanged(lifetime: Lifetime, handler: (String, String) -> Unit) {
    var old = getSimpleText()
    val change = when (this) {
        is BeLabel -> text.change
        is BeRichText -> text.change
        else -> return
    }
    change.advise(lifetime) {
        val new = getSimpleText()
        handler(old, new)
        old = new
    }
}

/** A label that follows the model's text, mnemonic, icon, tooltip, enabled state and visibility. */
fun BeLabel.getLabelForAbstractText(lifetime: Lifetime, iconHost: FrontendIconHost): JComponent = JLabel().also { label ->
    text.advise(lifetime) {
        label.text = getLabelText()
        if (shortcutIndex.value >= 0 || mnemonicMarker.containsMatchIn(it)) label.displayedMnemonic = getLabelShortcut(this)
    }
    icon.advise(lifetime) { label.icon = it?.toIdeaIcon(iconHost) }
    bindDefaultProperties(lifetime, label)
}

/** Multi-line label text is shown as HTML lines. */
fun BeLabel.allowWrapped(component: JComponent): JComponent = component.also {
    val label = it as? JLabel ?: return@also
    if (label.text.contains('\n')) label.text = "<html>" + label.text.replace("\n", "<br>") + "</html>"
}
