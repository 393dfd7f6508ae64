// Stand-in for the IDE host's soft reference with a null-safe dereference.
package com.intellij.reference

class SoftReference<T>(referent: T) : java.lang.ref.SoftReference<T>(referent) {
  companion object {
    @JvmStatic fun <T> dereference(ref: java.lang.ref.Reference<T>?): T? = ref?.get()
  }
}
