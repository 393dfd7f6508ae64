/*
 * Builds a demo panel of toggle controls split across three tabs: checkboxes, radio buttons and
 * radio groups. Each tab is a vertical grid whose first row is a two-choice radio group writing to
 * a tab-local boolean property. In the first two tabs, every control below that group binds the
 * property to its enabled state, so the group switches them all together. Controls given the same
 * model property share its value, so the wrapping and non-wrapping variants of a toggle always
 * show the same state. The lifetime given to content is passed to every binding and property
 * subscription in the tree.
 */
package com.jetbrains.rdclient.ui.bindableUi.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.platform.ui.bedsl.dsl.description
import com.jetbrains.rd.platform.ui.bedsl.dsl.tabbedControl
import com.jetbrains.rd.platform.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.platform.ui.bedsl.dsl.checkbox
import com.jetbrains.rd.platform.ui.bedsl.dsl.radioGroup
import com.jetbrains.rd.platform.ui.bedsl.dsl.radiobutton
import com.jetbrains.rd.platform.ui.bedsl.extensions.bind
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property

class DemoTogglesTab(private val model: DemoUITestModel) {

    fun content(lifetime: Lifetime): BeControl {
        return tabbedControl(lifetime) {
            tab("Checkboxes") {
                checkBoxesTab(lifetime)
            }
            tab("Radio buttons") {
                radioButtonsTab(lifetime)
            }
            tab("Radio groups") {
                radioGroupsTab(lifetime)
            }
        }
    }

    private fun checkBoxesTab(lifetime: Lifetime): BeControl {
        return verticalGrid {
            // Starts true and is created separately in each tab, so flipping it here leaves the
            // other tabs' controls untouched.
            val selectionProperty = Property(true)

            row {
                radioGroup(
                    "Make all controls below ",
                    "Enabled",
                    "Disabled",
                    selectionProperty,
                    lifetime
                )
            }
            row {
                // Has no value property, so only its enabled state is bound.
                checkbox(text = "C_heckbox with shortcut").apply { selectionProperty.bind(lifetime, enabled) }
            }
            row {
                // Shares model.boolQProperty with the next row's checkbox, so checking one checks
                // the other; only this one passes wrap = true.
                checkbox(
                    text = "`This is checkbox with ${model.longText} text with wrap checking: _wrap",
                    property = model.boolQProperty,
                    lifetime = lifetime,
                    wrap = true
                ).apply { selectionProperty.bind(lifetime, enabled) }
            }
            row {
                // take(50) keeps at most the first 50 characters, so a 120-character longText is
                // cut to 50 and a 30-character one is kept whole.
                checkbox(
                    text = "`This is checkbox with kinda ${model.longText.take(50)} text with wrap checking: _no wrap",
                    property = model.boolQProperty,
                    lifetime = lifetime
                ).apply { selectionProperty.bind(lifetime, enabled) }
            }
            row {
                // Empty text gives a bare box, and the surrounding description supplies its label.
                description("Checkbox with no text", lifetime) {
                    checkbox("").apply { selectionProperty.bind(lifetime, enabled) }
                }
            }
        }
    }

    private fun radioButtonsTab(lifetime: Lifetime): BeControl {
        return verticalGrid {
            val selectionProperty = Property(true)

            row {
                radioGroup(
                    "Make all controls below ",
                    "Enabled",
                    "Disabled",
                    selectionProperty,
                    lifetime
                )
            }
            row {
                radiobutton(text = "R_adiobutton with shortcut")
                    .apply { selectionProperty.bind(lifetime, enabled) }
            }
            row {
                // Both text variants bind model.boolProperty, so selecting either one changes the
                // shared state of both.
                radiobutton(
                    text = "`This is radiobutton with ${model.longText} text with wrap checking: _wrap",
                    property = model.boolProperty,
                    lifetime = lifetime,
                    wrap = true
                )
                    .apply { selectionProperty.bind(lifetime, enabled) }
            }
            row {
                radiobutton(
                    text = "`This is radiobutton with kinda ${model.longText.take(50)} text with wrap checking: _no wrap",
                    property = model.boolProperty,
                    lifetime = lifetime
                )
                    .apply { selectionProperty.bind(lifetime, enabled) }
            }
            row {
                description("Radiobutton with no text", lifetime) {
                    radiobutton(text = "")
                        .apply { selectionProperty.bind(lifetime, enabled) }
                }
            }
        }
    }

    private fun radioGroupsTab(lifetime: Lifetime): BeControl {
        // Fixed choices offered by the string radio group below.
        val stringValues = listOf("one", "two", "three")

        return verticalGrid {
            val selectionProperty = Property(true)

            row {
                radioGroup(
                    caption = "Make all controls below ",
                    firstCaption = "Enabled",
                    secondCaption = "Disabled",
                    property = selectionProperty,
                    lifetime = lifetime
                )
            }

            row {
                // Builds one radiobutton per entry in stringValues through toControl and ties the
                // choice to model.stringProperty; unlike the controls in the other tabs, this
                // group is not bound to the enable switch above.
                radioGroup(
                    caption = "Select one:",
                    property = model.stringProperty,
                    lifetime = lifetime,
                    values = stringValues,
                    toControl = { radiobutton(it) }
                )
            }
        }
    }
}
