/*
 * Three constants, each tagged with a Description annotation that gives its display text.
 */
package com.jetbrains.rdclient.ui.bindableUi.demo

import com.jetbrains.rd.platform.ui.bedsl.dsl.util.Description

enum class DemoEnum {
  @Description(description = "One")
  ONE,
  @Description(description = "Two")
  TWO,
  @Description(description = "Three")
  THREE
}
