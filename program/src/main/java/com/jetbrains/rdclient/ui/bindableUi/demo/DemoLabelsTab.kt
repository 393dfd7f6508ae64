/*
 * Builds a scrollable vertical grid of label variants whose enabled state follows a radio group.
 * One Boolean Property, created inside the grid, backs the radio group and is bound to the enabled
 * flag of each label, so switching the radio updates every bound label at once. All bindings are
 * tied to the lifetime passed to content. The header and the spacer rows are not bound.
 */
package com.jetbrains.rdclient.ui.bindableUi.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontSize
import com.jetbrains.rd.platform.ui.bedsl.dsl.header
import com.jetbrains.rd.platform.ui.bedsl.dsl.label
import com.jetbrains.rd.platform.ui.bedsl.dsl.labelWithShortcut
import com.jetbrains.rd.platform.ui.bedsl.dsl.radioGroup
import com.jetbrains.rd.platform.ui.bedsl.dsl.scrollablePanel
import com.jetbrains.rd.platform.ui.bedsl.dsl.spacer
import com.jetbrains.rd.platform.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.platform.ui.bedsl.dsl.withCustomTextSize
import com.jetbrains.rd.platform.ui.bedsl.extensions.bind
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property

class DemoLabelsTab(private val model: DemoUITestModel) {
    fun content(lifetime: Lifetime): BeControl = scrollablePanel {
        verticalGrid {
            // Created anew on each content call, so each built panel keeps its own toggle state
            // instead of sharing one through the model; it starts as true.
            val selectionProperty = Property(true)
            row {
                spacer()
            }
            row {
                header("Below are options of labels (and this is header btw :)")
            }
            row {
                // The radio group writes the user's choice into selectionProperty for as long as
                // lifetime lives, and the labels below read it through their bindings.
                radioGroup("Make all controls below ", "Enabled", "Disabled", selectionProperty, lifetime)
            }
            row {
                label("This label has icon but no _shortcut and its text shouldn't be wrapped")
                    .apply { selectionProperty.bind(lifetime, enabled) }
            }
            row {
                // Interpolates model.longText and passes mayWrap = true, so this is the row where
                // wrapping of a long label can be seen.
                labelWithShortcut("This is label with ${model.longText} text with _shortcut and its text will be wrapped", mayWrap = true)
                    .apply { selectionProperty.bind(lifetime, enabled) }
            }
            row {
                labelWithShortcut("This is label with double underscore __shortcut and text is not wrapped also")
                    .apply { selectionProperty.bind(lifetime, enabled) }
            }
            row {
                // "\\n" is a literal backslash followed by n, while the plain \n and \r\n escapes
                // are real line breaks mixed with blank runs.
                labelWithShortcut("This is label with \\n text: \n \r\nMy message \r\n \n \r\n is this.\n \n \r\n")
                    .apply { selectionProperty.bind(lifetime, enabled) }
            }
            row {
                // The binding is applied to the result of withCustomTextSize, so the resized label
                // is the one that follows the radio group.
                label("this is label with smaller text").withCustomTextSize(BeFontSize.SMALLER)
                    .apply { selectionProperty.bind(lifetime, enabled) }
            }
            // Five spacer rows close the grid, matching the single spacer that opens it.
            row {
                spacer()
            }
            row {
                spacer()
            }
            row {
                spacer()
            }
            row {
                spacer()
            }
            row {
                spacer()
            }
        }
    }
}
