/*
 * Builds lazy sequences over any tree from accessor lambdas: pathToRoot yields a node and then
 * each ancestor, and descendantsDfs yields nodes in depth-first preorder.
 */
package com.jetbrains.rdclient.util

object TreeTraverse {
  fun <T : Any> pathToRoot(me: T, getParent: (T) -> T?): Sequence<T> = sequence {
    yield(me)
    getParent(me)?.let { yieldAll(pathToRoot(it, getParent)) }
  }

  fun <T> descendantsDfs(root: T, getChildren: (T) -> Sequence<T>): Sequence<T>  = sequence{
    yield(root);
    getChildren(root).forEach { yieldAll(descendantsDfs(it, getChildren)) }
  }
}
