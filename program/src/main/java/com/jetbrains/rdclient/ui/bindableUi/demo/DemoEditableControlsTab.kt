/*
 * Builds a demo tab whose controls can all be switched between enabled and disabled at once. A
 * radio group writes the local selection property, and every control below it binds its enabled
 * flag to that property. The two text boxes and the path selector are all handed
 * model.stringProperty, so they share one value.
 */
package com.jetbrains.rdclient.ui.bindableUi.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.platform.ui.bedsl.dsl.description
import com.jetbrains.rd.platform.ui.bedsl.dsl.pathSelector
import com.jetbrains.rd.platform.ui.bedsl.dsl.radioGroup
import com.jetbrains.rd.platform.ui.bedsl.dsl.spinner
import com.jetbrains.rd.platform.ui.bedsl.dsl.textBox
import com.jetbrains.rd.platform.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.platform.ui.bedsl.extensions.bind
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property

class DemoEditableControlsTab(private val model: DemoUITestModel) {

  /**
   * Each call makes fresh selection and readonly properties, so every built tab keeps its own
   * state, and all bindings are tied to the given lifetime.
   */
  fun content(lifetime: Lifetime): BeControl {
    // Starts true, so the controls are enabled when the tab first appears.
    val selection = Property(true)
    val readonly = Property(false)

    return verticalGrid {
      row {
        radioGroup("Make all controls below ", "Enabled", "Disabled", selection, lifetime)
      }
      row {
        verticalGrid("auto,*") {
          newRowChild {
            description("Try to type 'name':", lifetime) { textBox(model.stringProperty, lifetime).apply {
              bind(selection, lifetime, enabled)
              // Binds settings.readonly to readonly, which starts false, so this box stays
              // editable.
              bind(readonly, lifetime, settings.readonly)
            }
            }
          }
          newRowChild {
            description("This is readonly text box:", lifetime) { textBox(model.stringProperty, lifetime, true).apply { bind(selection, lifetime, enabled) } }
          }
          newRowChild {
            description("Spinner control:", lifetime) { spinner().apply { bind(selection, lifetime, enabled) } }
          }
          newRowChild {
            description("Path selector:", lifetime) { pathSelector(model.stringProperty, lifetime).apply { bind(selection, lifetime, enabled) } }
          }
        }
      }
    }
  }
}
