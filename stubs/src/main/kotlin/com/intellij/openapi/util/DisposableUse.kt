// Stand-in for the IDE host API's `use` on disposables: runs the block, then disposes.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable

inline fun <T : Disposable, R> T.use(block: (T) -> R): R {
  try {
    return block(this)
  }
  finally {
    Disposer.dispose(this)
  }
}
