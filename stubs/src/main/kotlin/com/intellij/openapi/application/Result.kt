// Stand-in for the IDE host API's result of a write command.
package com.intellij.openapi.application

open class Result<T> {
  @JvmField var result: T? = null
  fun setResult(value: T?) { result = value }
}
