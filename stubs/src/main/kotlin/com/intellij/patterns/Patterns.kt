// Stand-in for the IDE host API's element patterns: conditions an object must meet.
package com.intellij.patterns

import com.intellij.util.ProcessingContext

interface ElementPattern<T> {
  fun accepts(o: Any?): Boolean
  fun accepts(o: Any?, context: ProcessingContext): Boolean
  fun getCondition(): ElementPatternCondition<T>
}

/** The first condition of a pattern: the object is of the accepted class. */
open class InitialPatternCondition<T>(val acceptedClass: Class<T>) {
  open fun accepts(o: Any?, context: ProcessingContext): Boolean = acceptedClass.isInstance(o)
}

class ElementPatternCondition<T>(initialCondition: InitialPatternCondition<T>)
