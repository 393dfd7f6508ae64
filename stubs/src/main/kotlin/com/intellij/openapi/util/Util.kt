// Stand-in for the IDE host API (keys, user data, conditions, ranges, disposer): only the members
// the project calls.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.concurrent.ConcurrentHashMap

class Key<T>(private val name: String) {
  companion object {
    @JvmStatic fun <T> create(name: String) = Key<T>(name)
  }

  fun get(holder: UserDataHolder?): T? = holder?.getUserData(this)
  override fun toString() = name
}

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
  fun <T> putUserData(key: Key<T>, value: T?)
}

open class UserDataHolderBase : UserDataHolder {
  private val userData = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) userData.remove(key) else userData[key] = value
  }
}

/**
 * Nothing checks that 0 <= startOffset <= endOffset here, unlike the platform's TextRange, which
 * rejects such a range when it is constructed.
 */
open class TextRange(val startOffset: Int, val endOffset: Int) {
  val length: Int get() = endOffset - startOffset
  val isEmpty: Boolean get() = startOffset == endOffset
  fun contains(offset: Int) = offset in startOffset until endOffset
  override fun equals(other: Any?) = other is TextRange && other.startOffset == startOffset && other.endOffset == endOffset
  override fun hashCode() = startOffset * 31 + endOffset
  override fun toString() = "($startOffset,$endOffset)"

  companion object {
    @JvmField val EMPTY_RANGE = TextRange(0, 0)
    @JvmStatic fun from(start: Int, length: Int) = TextRange(start, start + length)
    @JvmStatic fun create(segment: Segment) = TextRange(segment.startOffset, segment.endOffset)
  }
}

/** Disposes children before their parent, the last registered first. */
object Disposer {
  private val children = HashMap<Disposable, MutableList<Disposable>>()
  private val disposed = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Disposable, Boolean>())

  @JvmStatic fun newDisposable(): Disposable = object : Disposable { override fun dispose() {} }

  @JvmStatic fun register(parent: Disposable, child: Disposable) = synchronized(this) {
    if (isDisposed(parent)) throw IllegalStateException("Parent is already disposed: $parent")
    children.getOrPut(parent) { ArrayList() }.add(child)
  }

  @JvmStatic fun isDisposed(disposable: Disposable) = synchronized(this) { disposable in disposed }

  @JvmStatic fun dispose(disposable: Disposable) {
    val kids = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.values.forEach { it.remove(disposable) }
      children.remove(disposable).orEmpty()
    }
    kids.asReversed().forEach { dispose(it) }
    disposable.dispose()
  }
}

class Ref<T>(private var value: T? = null) {
  fun get(): T? = value
  fun set(value: T?) { this.value = value }
}

object Comparing {
  @JvmStatic fun equal(a: Any?, b: Any?) = a == b
  @JvmStatic fun strEqual(a: String?, b: String?) = a == b
}

fun interface Computable<T> {
  fun compute(): T
}

class InvalidDataException(message: String) : Exception(message)
