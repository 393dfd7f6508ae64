package com.jetbrains.rdclient.daemon

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.fire

/**
 * What a markup suppression holds back: nothing, new highlighters, or every change.
 */
enum class MarkupSuppressionKind { None, Additions, AllChanges }

/**
 * Holds backend highlighter changes back while suppressed; when the last suppression ends, the
 * released handlers run and the held changes are flushed.
 */
class FrontendMarkupSuppressor {
  private val suppressions = arrayListOf<MarkupSuppressionKind>()
  private val releasedSignal = Signal<Unit>()

  fun suppress(lifetime: Lifetime, kind: MarkupSuppressionKind) {
    lifetime.bracket({ suppressions.add(kind) }, {
      suppressions.remove(kind)
      if (suppressions.isEmpty()) releasedSignal.fire()
    })
  }

  fun isSuppressed(): MarkupSuppressionKind = suppressions.maxOrNull() ?: MarkupSuppressionKind.None

  fun shouldSuppressAddition(attributeId: String) = isSuppressed() != MarkupSuppressionKind.None

  fun shouldSuppressDeletion(attributeId: String) = isSuppressed() == MarkupSuppressionKind.AllChanges

  fun shouldSuppressUpdate() = isSuppressed() == MarkupSuppressionKind.AllChanges

  fun released(lifetime: Lifetime, handler: () -> Unit) = releasedSignal.advise(lifetime) { handler() }
}
