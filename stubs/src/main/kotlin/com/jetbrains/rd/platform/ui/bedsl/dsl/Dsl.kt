// Stand-in for the platform's backend-UI DSL builders: make Be* control models.
package com.jetbrains.rd.platform.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginModifier
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTextSettings

/** Gathers a margin: `count` units of a margin type on the left. */
class MarginBuilder {
  var margin = BeMargin()
  fun margin(units: Pair<BeMarginType, Int>) {
    margin = BeMargin(left = units.second * if (units.first == BeMarginType.None) 0 else 1)
  }
}

fun BeControl.withMargin(build: MarginBuilder.() -> Unit): BeControl =
  BeStyleControl(this).also { it.margin.value = BeMarginModifier(MarginBuilder().apply(build).margin) }

fun BeAbstractText?.tryGetSettings(): BeTextSettings? = this?.settings
