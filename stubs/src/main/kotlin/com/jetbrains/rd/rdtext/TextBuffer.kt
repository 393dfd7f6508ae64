// Stand-in for the text-buffer part of the protocol framework: an in-process working replacement
// with two ends. The frontend's calls on the buffer are local changes (master side); the backend
// stand-in uses `remote`, whose changes reach the frontend as remote ones. Both ends keep the text.
// While a typing session is open the ends part: the frontend's changes go to its `onLocalChange`
// (not to the backend), the backend's go to `onRemoteChange` (not to the frontend); the frontend's
// changes while it commits the remote version bring it to the backend's text and are not sent; a
// rollback brings the backend to the frontend's text.
package com.jetbrains.rd.rdtext

import com.jetbrains.rd.rdtext.intrinsics.RdTextChange
import com.jetbrains.rd.rdtext.intrinsics.RdTextChangeKind
import com.jetbrains.rd.rdtext.intrinsics.TextBufferVersion
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal

interface ITypingSession<T> {
  val onRemoteChange: ISignal<T>
  val onLocalChange: ISignal<T>
  fun startCommitRemoteVersion()
  fun finishCommitRemoteVersion()
  fun rollbackRemoteVersion()
}

fun RdTextChange.applyTo(text: StringBuilder) {
  when (kind) {
    RdTextChangeKind.Reset -> text.setLength(0).also { text.append(new) }
    RdTextChangeKind.PromoteVersion -> {}
    else -> text.replace(startOffset, startOffset + old.length, new)
  }
}

open class RdTextBuffer {
  private val localText = StringBuilder()
  private val remoteChanges = Signal<RdTextChange>()
  private val changes = Signal<RdTextChange>()
  private var typingSession: BufferTypingSession? = null

  var bufferVersion = TextBufferVersion(0, 0)
    private set
  val historyChanged: ISource<RdTextChange> get() = changes
  val discardedBufferVersion: ISource<TextBufferVersion> = Signal()

  /** The frontend's end is the master one. */
  fun isMaster() = true

  /** Changes made on the other end. */
  fun advise(lifetime: Lifetime, handler: (RdTextChange) -> Unit) = remoteChanges.advise(lifetime, handler)

  open fun fire(value: RdTextChange) {
    bufferVersion = bufferVersion.incrementMaster()
    value.applyTo(localText)
    changes.fire(value)
    val session = typingSession ?: return remote.receive(value)
    if (!session.committing) session.onLocalChange.fire(value)
  }

  fun reset(text: String) = fire(RdTextChange(RdTextChangeKind.Reset, 0, "", text, text.length))

  fun assertState(text: String) = check(localText.toString() == text) { "Text buffer state <$localText> differs from <$text>" }

  fun startTypingSession(): ITypingSession<RdTextChange> {
    check(typingSession == null) { "Typing session is already started" }
    return BufferTypingSession().also { typingSession = it }
  }

  fun finishTypingSession() { typingSession = null }

  private inner class BufferTypingSession : ITypingSession<RdTextChange> {
    override val onRemoteChange = Signal<RdTextChange>()
    override val onLocalChange = Signal<RdTextChange>()
    var committing = false
    override fun startCommitRemoteVersion() { committing = true }
    override fun finishCommitRemoteVersion() {
      committing = false
      check(localText.toString() == remote.currentText) { "Committed text differs from the backend's" }
    }
    override fun rollbackRemoteVersion() = remote.reset(localText.toString())
  }

  /** The backend's end: its text, the frontend's changes as they arrive, and its own changes. */
  val remote = Remote()

  inner class Remote {
    private val text = StringBuilder()
    private val received = Signal<RdTextChange>()
    val currentText: String get() = text.toString()

    fun advise(lifetime: Lifetime, handler: (RdTextChange) -> Unit) = received.advise(lifetime, handler)

    internal fun receive(change: RdTextChange) {
      change.applyTo(text)
      received.fire(change)
    }

    internal fun reset(newText: String) {
      text.setLength(0)
      text.append(newText)
    }

    fun fire(change: RdTextChange) {
      change.applyTo(text)
      typingSession?.let { return it.onRemoteChange.fire(change) }
      bufferVersion = bufferVersion.incrementSlave()
      change.applyTo(localText)
      changes.fire(change)
      remoteChanges.fire(change)
    }
  }
}
