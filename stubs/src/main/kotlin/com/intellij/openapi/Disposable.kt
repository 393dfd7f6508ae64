// Stand-in for the IDE host API (disposables): only the members the project calls.
package com.intellij.openapi

interface Disposable {
  fun dispose()
}
