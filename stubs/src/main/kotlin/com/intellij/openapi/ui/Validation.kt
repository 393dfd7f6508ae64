// Stand-in for the IDE host API's component validation: a validator installed on a component
// computes its ValidationInfo on revalidate() and shows it as the component's `JComponent.outline`
// (error or warning; none when valid).
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import java.util.Optional
import java.util.function.Supplier
import javax.swing.JComponent

class ValidationInfo(message: String) {
  var warning = false
    private set
  var component: JComponent? = null
    private set

  fun asWarning() = apply { warning = true }
  fun forComponent(component: JComponent?) = apply { this.component = component }
}

class ComponentValidator(private val parent: Disposable) {
  private var validator: Supplier<out ValidationInfo?>? = null
  private var component: JComponent? = null
  var validationInfo: ValidationInfo? = null
    private set

  fun withValidator(validator: Supplier<out ValidationInfo?>) = apply { this.validator = validator }

  fun installOn(component: JComponent) = apply {
    this.component = component
    component.putClientProperty(KEY, this)
  }

  fun revalidate() {
    val info = validator?.get()
    validationInfo = info
    component?.putClientProperty("JComponent.outline", info?.let { if (it.warning) "warning" else "error" })
  }

  companion object {
    private const val KEY = "ComponentValidator"
    @JvmStatic fun getInstance(component: JComponent): Optional<ComponentValidator> =
      Optional.ofNullable(component.getClientProperty(KEY) as? ComponentValidator)
  }
}

/** Saves a graphics context's settings to restore them later. */
class GraphicsConfig(private val graphics: java.awt.Graphics) {
  private val composite = (graphics as? java.awt.Graphics2D)?.composite
  fun restore() { composite?.let { (graphics as java.awt.Graphics2D).composite = it } }
}
