/*
 * Property delegate holding a value that may only be read or written on the dispatch thread.
 */
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.application.ApplicationManager
import kotlin.reflect.KProperty

class EdtAffinityValidator<TValue : Any?>(initialValue: TValue) {

  private var myValue = initialValue

  operator fun getValue(thisRef: Any?, property: KProperty<*>): TValue {
    // require throws IllegalArgumentException off that thread, for gets and sets alike.
    require(ApplicationManager.getApplication().isDispatchThread) { "isDispatchThread" }
    return myValue
  }

  operator fun setValue(thisRef: Any?, property: KProperty<*>, value: TValue) {
    require(ApplicationManager.getApplication().isDispatchThread) { "isDispatchThread" }
    myValue = value
  }
}
