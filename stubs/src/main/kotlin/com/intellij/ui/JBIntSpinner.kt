// Stand-in for the IDE host API's integer spinner: a Swing spinner over min..max.
package com.intellij.ui

import com.intellij.ide.ui.UINumericRange
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel

open class JBIntSpinner(range: UINumericRange) : JSpinner(SpinnerNumberModel(range.initial, range.min, range.max, 1)) {
  private val numberModel get() = model as SpinnerNumberModel
  var number: Int
    get() = numberModel.number.toInt()
    set(value) { numberModel.value = value }
  var min: Int
    get() = (numberModel.minimum as Number).toInt()
    set(value) { numberModel.minimum = value }
  var max: Int
    get() = (numberModel.maximum as Number).toInt()
    set(value) { numberModel.maximum = value }
}
