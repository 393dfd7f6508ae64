/*
 * Renders a BeButton model inside a list or grid cell, using a Swing JButton for bordered styles
 * and a SimpleColoredComponent for borderless label or rich-text content. getNewInstance picks the
 * component type from the model's style and content, and reset fills that component each time the
 * cell is painted or edited. Click handling is wired only in editor mode, so the plain painted
 * copy does not react to input.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeButtonStyle
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.utils.BeGridUI
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents
import com.jetbrains.rdclient.ui.bindableUi.views.utils.addMouseListener
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getLabelShortcut
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getLabelText
import javax.swing.JButton
import javax.swing.JComponent

class BeButtonRenderer(private val project: Project) : RdMultiRenderer<JComponent, BeButton>() {
  override fun isEditable(): Boolean {
    return true
  }

  override fun containsEditor(model: BeButton): Boolean {
    return true
  }

  override fun getNewInstance(isEditor: Boolean, model: BeButton): JComponent {
    return when (model.style) {
      BeButtonStyle.DEFAULT,
      BeButtonStyle.ICON_TEXT,
      BeButtonStyle.TEXT,
      BeButtonStyle.HYBRID,
      BeButtonStyle.HYBRID_TEXT_ONLY,
      BeButtonStyle.ICON -> JButton()
      // A NO_BORDER button whose content is a label or rich text is drawn as a colored text
      // component; any other content still falls back to a JButton.
      BeButtonStyle.NO_BORDER -> {
        when (model.content) {
          is BeLabel -> BeComponents.getNewSCCInstance(true)
          is BeRichText -> BeComponents.getNewSCCInstance(true)
          else -> JButton()
        }
      }
    }
  }

  override fun reset(component: JComponent?, value: BeButton, settings: RdCellSettings): JComponent {
    // The component comes from the base renderer, keyed by the editor flag, and its visible state
    // is then overwritten below.
    val button = getElement(settings.isEditor, value)
    button.background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)

    val abstractText = value.content
    val iconHost = FrontendIconHost.getInstance(project)

    when (button) {
      is JButton -> {
        button.text = abstractText.getLabelText()

        val shortcutIndex = abstractText.shortcutIndex.value
        // A negative shortcutIndex means the text has no mnemonic character, so no mnemonic is
        // assigned.
        if (shortcutIndex >= 0) {
          button.mnemonic = getLabelShortcut(abstractText)
        }

        if (settings.isEditor) {
          // Pressing the editor button fires the model's click signal, which relays the action
          // back to the model.
          button.addActionListener {
            value.action.click.fire()
          }
        }
      }
      is SimpleColoredComponent -> {
        when(val label = value.content) {
          is BeLabel -> {
            BeLabelRenderer.resetLabel(button, label.getLabelText(), label.icon.value, settings, iconHost, label.settings)
          }
          is BeRichText -> {
            BeRichTextRenderer.resetRichText(button, label.text.valueOrNull, label.icon.value, settings, iconHost, label.settings)
          }
        }
        // A disabled button takes the theme's disabled label color, which still depends on
        // selection; an enabled one follows the grid's selection and focus colors.
        button.foreground = if (!value.enabled.value) JBUI.CurrentTheme.Label.disabledForeground(settings.isSelected)
                            else BeGridUI.getForeground(settings.isSelected, settings.hasFocus)
        // Making it opaque lets the background set above actually be painted.
        button.isOpaque = true

        if (settings.isEditor) {
          // This component is not a button, so clicks are wired through the model's
          // addMouseListener extension instead of an action listener.
          value.addMouseListener(button)
        }
      }
    }

    return button
  }
}
