// Stand-in for the IDE host API's point relative to a component.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point

class RelativePoint(private val component: Component, private val point: Point) {
  /** The point on screen; a component not on screen counts as at the origin. */
  val screenPoint: Point
    get() = Point(point).apply { if (component.isShowing) component.locationOnScreen.let { translate(it.x, it.y) } }
}
