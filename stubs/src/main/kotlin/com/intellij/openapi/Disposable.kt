// Stand-in for the IDE host API (disposables): only the members the project calls.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
